// Stand-in for the native-ad template views; no native ad ever loads, so nothing is shown.
package com.oblavan.nativeads;

public class NativeTemplateStyle {

    public static class Builder {

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
