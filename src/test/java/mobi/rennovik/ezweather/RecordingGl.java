package mobi.rennovik.ezweather;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL10 with no GPU behind it: it records each call as "name(args)", answers the maximum texture
 * size and hands out texture ids 1, 2, 3...
 */
public final class RecordingGl implements InvocationHandler {
    public final List<String> calls = new ArrayList<>();
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, this);
    private int nextTexture = 1;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        StringBuilder call = new StringBuilder(method.getName()).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            Object arg = args[i];
            call.append(i == 0 ? "" : ",").append(arg instanceof int[] ? Arrays.toString((int[]) arg) : arg instanceof java.nio.Buffer ? "buffer" : arg);
        }
        calls.add(call.append(')').toString());
        if (method.getName().equals("glGetIntegerv")) ((int[]) args[1])[0] = 2048;
        if (method.getName().equals("glGenTextures")) ((int[]) args[1])[0] = nextTexture++;
        return null;
    }

    /** The calls of one name, in order. */
    public List<String> named(String name) {
        List<String> named = new ArrayList<>();
        for (String call : calls) if (call.startsWith(name + "(")) named.add(call);
        return named;
    }
}
