/*
 * Empty public class with no fields, methods or constructors declared.
 */
package com.oblavan.audiocompressor;

public class DataBindingTriggerClass {
}
