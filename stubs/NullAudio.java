/*
 * A Java Sound mixer provider whose one mixer and its clips are dynamic proxies answered by
 * invoke, so sound code runs with no audio device.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the phone's sound device on a machine without an audio device (the tests, and the README's
 * second start command): this mixer hands out clips that take the sound data and play nothing (registered in
 * META-INF/services).
 */
public class NullAudio extends MixerProvider implements InvocationHandler {
    static final Mixer.Info INFO = new Mixer.Info("null", "stubs", "a sound device that plays nothing", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[] {Mixer.class}, this);
    }

    public Object invoke(Object proxy, Method m, Object[] args) {
        String name = m.getName();
        if (name.equals("getMixerInfo")) {
            return INFO;
        }
        if (name.equals("isLineSupported")) {
            return ((Line.Info) args[0]).getLineClass() == Clip.class;
        }
        if (name.equals("getLine")) {
            return Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class<?>[] {Clip.class}, this);
        }
        if (name.equals("getSourceLineInfo") || name.equals("getTargetLineInfo")) {
            return m.getReturnType() == Line.Info.class ? null : new Line.Info[0];
        }
        if (name.equals("getSourceLines") || name.equals("getTargetLines")) {
            return new Line[0];
        }
        if (name.equals("equals")) {
            return proxy == args[0];
        }
        if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        }
        Class<?> r = m.getReturnType();
        if (r == boolean.class) {
            return Boolean.FALSE;
        }
        if (r == int.class) {
            return Integer.valueOf(0);
        }
        // Other calls, including opening and starting a clip, do nothing and return false, zero or
        // null.
        return r == long.class ? Long.valueOf(0) : r == float.class ? (Object) Float.valueOf(0) : null;
    }
}
