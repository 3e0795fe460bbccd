// Compile stand-in for an anonymous class of kotlinx-coroutines, which is not on the class path;
// it lets the Kotlin helper in src/main/java/kotlin/streams/jdk8 compile unchanged.
package kotlinx.coroutines.internal;

public class ClassValueCtorCache$cache$1 extends ClassValue<Object> {

    @Override
    protected Object computeValue(Class<?> type) {
        return null;
    }
}
