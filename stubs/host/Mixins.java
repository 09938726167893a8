// Part of the stand-in host: does Mixin's part. It reads each mixin class's @Mixin targets and @Inject
// handlers, and the stand-in targets call the handlers at HEAD, RETURN and TAIL with Mixin's own
// CallbackInfo, honouring cancel() and setReturnValue().
package host;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Mixins {
    private record Handler(Object mixin, Method method, String at, boolean cancellable) {}

    /** "target class#method" to its handlers, in the order the configs list them. */
    private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();

    static void apply(Class<?> mixin) throws Exception {
        Object instance = instantiate(mixin);
        for (Type target : targets(mixin)) {
            for (Method method : mixin.getDeclaredMethods()) {
                Inject inject = method.getAnnotation(Inject.class);
                if (inject == null) continue;
                method.setAccessible(true);
                for (String name : inject.method()) {
                    for (At at : inject.at()) {
                        HANDLERS.computeIfAbsent(target.getClassName() + "#" + name, k -> new ArrayList<>())
                                .add(new Handler(instance, method, at.value(), inject.cancellable()));
                    }
                }
            }
        }
    }

    /** Runs the HEAD handlers; true when one cancelled the method. */
    public static boolean head(Object target, String method, Object... args) {
        return call(target, method, "HEAD", null, false, args) != null;
    }

    public static void tail(Object target, String method, Object... args) {
        call(target, method, "TAIL", null, false, args);
    }

    /** Runs the RETURN handlers and gives the value the method returns. */
    @SuppressWarnings("unchecked")
    public static <R> R atReturn(Object target, String method, R value, Object... args) {
        CallbackInfo cancelled = call(target, method, "RETURN", value, true, args);
        return cancelled == null ? value : ((CallbackInfoReturnable<R>) cancelled).getReturnValue();
    }

    private static CallbackInfo call(Object target, String method, String at, Object value, boolean returnable,
                                     Object[] args) {
        // Handlers are looked up by the runtime class, so unlike woven code, a subclass of a
        // target runs none of them.
        for (Handler handler : HANDLERS.getOrDefault(target.getClass().getName() + "#" + method, List.of())) {
            if (!handler.at().equals(at)) continue;
            CallbackInfo ci = returnable ? new CallbackInfoReturnable<>(method, handler.cancellable(), value)
                    : new CallbackInfo(method, handler.cancellable());
            Object[] withCi = Arrays.copyOf(args, args.length + 1);
            withCi[args.length] = ci;
            try {
                // Mixin merges the handler into the target and runs it on that object; here it
                // runs on one shared subclass instance of the mixin instead.
                handler.method().invoke(handler.mixin(), withCi);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (ci.isCancelled()) return ci;
        }
        return null;
    }

    /** @Mixin is kept only in the class file, so its targets are read from there. */
    @SuppressWarnings("unchecked")
    private static List<Type> targets(Class<?> mixin) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        for (AnnotationNode annotation : node.invisibleAnnotations) {
            if (!annotation.desc.equals(Type.getDescriptor(Mixin.class))) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (annotation.values.get(i).equals("value")) return (List<Type>) annotation.values.get(i + 1);
            }
        }
        return List.of();
    }

    /** A mixin class is abstract, so its handlers are called on an instance of a plain subclass. */
    private static Object instantiate(Class<?> mixin) throws Exception {
        String name = Type.getInternalName(mixin);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, name + "$Applied", null, name, null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitCode();
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, name, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        init.visitEnd();
        writer.visitEnd();
        return MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray())
                .getConstructor().newInstance();
    }
}
