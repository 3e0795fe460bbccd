/*
 * Declares one integer constant, _all, set to zero, and nothing else.
 */
package com.oblavan.audiocompressor;

public class BR {
  public static final int _all = 0;
}
