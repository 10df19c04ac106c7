/*
 * Registers the runtime compatibility pack with Minecraft at Pack.Position.TOP, for both server
 * data and client resources. On each AddPackFindersEvent of those two types, it rebuilds the pack
 * with CompatPackBuilder. It then assembles a Pack entirely through reflection: a text Component
 * for the name, a proxy supplier that opens a PathPackResources on the pack directory, TOP, and a
 * built-in PackSource. These go to a static Pack factory found by its parameter shape. A proxy
 * RepositorySource hands that Pack to the repository, and any failure in the chain is rethrown as
 * IllegalStateException.
 */
package garmera.wocp1nero.pack;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.function.Consumer;

import garmera.wocp1nero.WOCP1neroCompat;
import garmera.wocp1nero.config.SelectionState;

import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "woc_p1nero_compat", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CompatPackEvents {
    private CompatPackEvents() {
    }

    @SubscribeEvent
    public static void addPackFinders(AddPackFindersEvent event) {
        try {
            // The pack type is read through a getter found by name and compared by enum constant
            // name, so no pack type class is referenced directly. Any other type returns without
            // registering anything.
            Object packType = invoke(event, "getPackType");
            if (!(packType instanceof Enum<?> typeEnum)) {
                return;
            }
            String typeName = typeEnum.name();
            if (!"SERVER_DATA".equals(typeName) && !"CLIENT_RESOURCES".equals(typeName)) {
                return;
            }
            // configPath() names a file inside the config directory, so two getParent calls give
            // the game directory. With the fallback user.dir/config/woc_p1nero_compat-common.toml,
            // that is user.dir. Each matching event rebuilds the same tree from the same cached
            // snapshot.
            Path packRoot = CompatPackBuilder.build(SelectionState.configPath().getParent().getParent(), SelectionState.snapshot());
            Object pack = createTopPriorityPack(packRoot, packType, typeName);
            // A null from the factory is turned into a failure here rather than silently
            // registering nothing.
            if (pack == null) {
                throw new IllegalStateException("Pack factory returned null");
            }

            Class<?> sourceClass = Class.forName("net.minecraft.server.packs.repository.RepositorySource");
            // The proxy answers Object methods itself. Any other call with exactly one Consumer
            // argument receives the pack, and the call returns the zero or null default for its
            // return type.
            Object source = Proxy.newProxyInstance(WOCP1neroCompat.class.getClassLoader(), new Class<?>[]{sourceClass}, (proxy, method, args) -> {
                Object common = objectMethod(proxy, method, args, "WOC P1nero Compatibility RepositorySource");
                if (common != UNHANDLED) {
                    return common;
                }
                if (args != null && args.length == 1 && args[0] instanceof Consumer<?> consumer) {
                    @SuppressWarnings("unchecked")
                    Consumer<Object> repositoryConsumer = (Consumer<Object>) consumer;
                    repositoryConsumer.accept(pack);
                }
                return defaultValue(method.getReturnType());
            });

            Method addSource = null;
            // The adder is matched by name and by a single parameter related to RepositorySource
            // in either direction; the first match among the public methods is used.
            for (Method method : event.getClass().getMethods()) {
                Class<?>[] parameters = method.getParameterTypes();
                if (method.getName().equals("addRepositorySource")
                        && parameters.length == 1
                        && (parameters[0].isAssignableFrom(sourceClass) || sourceClass.isAssignableFrom(parameters[0]))) {
                    addSource = method;
                    break;
                }
            }
            if (addSource == null) {
                throw new NoSuchMethodException("AddPackFindersEvent.addRepositorySource");
            }
            addSource.invoke(event, source);
            System.out.println("[WOC-P1nero Compat] Registered required Position.TOP runtime pack for " + typeName);
        } catch (Throwable throwable) {
            throw new IllegalStateException("Failed to register WOC/P1nero compatibility pack", throwable);
        }
    }

    /**
     * Marks "not an Object method" and stays distinct from null, which is a valid default result.
     */
    private static final Object UNHANDLED = new Object();

    private static Object createTopPriorityPack(Path root, Object packType, String typeName) throws Exception {
        Class<?> componentClass = Class.forName("net.minecraft.network.chat.Component");
        Object displayName = createTextComponent(componentClass, "WOC / P1nero Runtime Compatibility");
        Class<?> packClass = Class.forName("net.minecraft.server.packs.repository.Pack");
        Class<?> supplierClass = findResourcesSupplier(packClass);
        // Each non-Object call on the supplier ignores its arguments and opens a new
        // PathPackResources over the same root.
        Object supplier = Proxy.newProxyInstance(WOCP1neroCompat.class.getClassLoader(), new Class<?>[]{supplierClass}, (proxy, method, args) -> {
            Object common = objectMethod(proxy, method, args, "WOC P1nero Compatibility ResourcesSupplier");
            if (common != UNHANDLED) {
                return common;
            }
            return createPathPackResources(root, typeName);
        });

        Class<?> positionClass = Class.forName("net.minecraft.server.packs.repository.Pack$Position");
        Object top = findEnum(positionClass, "TOP");

        Class<?> packSourceClass = Class.forName("net.minecraft.server.packs.repository.PackSource");
        Object builtInSource = resolveBuiltInPackSource(packSourceClass);

        Method factory = findPackFactory(packClass, componentClass, supplierClass, packType, positionClass, packSourceClass);
        // The argument order must match the shape checked in findPackFactory. For SERVER_DATA, the
        // id becomes woc_p1nero_compat_server_data, and Boolean.TRUE fills the boolean slot.
        return factory.invoke(null, "woc_p1nero_compat_" + typeName.toLowerCase(), displayName,
                Boolean.TRUE, supplier, packType, top, builtInSource);
    }

    private static Object resolveBuiltInPackSource(Class<?> packSourceClass) throws Exception {
        // Names are tried in order. Only a public static field of a PackSource type holding a
        // non-null value is accepted.
        String[] candidateFieldNames = {"BUILT_IN", "f_10528_", "field_25348", "c"};
        for (String name : candidateFieldNames) {
            try {
                Field field = packSourceClass.getField(name);
                if (!Modifier.isStatic(field.getModifiers()) || !packSourceClass.isAssignableFrom(field.getType())) {
                    continue;
                }
                Object value = field.get(null);
                if (value != null) {
                    return value;
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException("PackSource.BUILT_IN (mapped/SRG/intermediary/obfuscated aliases)");
    }

    private static Object createTextComponent(Class<?> componentClass, String literal) throws Exception {
        // Takes the first public static method that has one String parameter, returns a Component
        // type and gives a non-null result. getMethods has no fixed order, so if several methods
        // match, the code does not fix which one is used.
        for (Method method : componentClass.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 1
                    && method.getParameterTypes()[0] == String.class
                    && componentClass.isAssignableFrom(method.getReturnType())) {
                Object result = method.invoke(null, literal);
                if (result != null) {
                    return result;
                }
            }
        }
        throw new NoSuchMethodException("Component literal factory");
    }

    private static Class<?> findResourcesSupplier(Class<?> packClass) throws Exception {
        // The first nested interface of Pack that has a method returning PackResources is used,
        // compared by class name. getDeclaredClasses also has no fixed order.
        for (Class<?> nested : packClass.getDeclaredClasses()) {
            if (!nested.isInterface()) {
                continue;
            }
            for (Method method : nested.getMethods()) {
                if ("net.minecraft.server.packs.PackResources".equals(method.getReturnType().getName())) {
                    return nested;
                }
            }
        }
        throw new ClassNotFoundException("Pack.ResourcesSupplier");
    }

    private static Object findEnum(Class<?> enumClass, String expected) {
        // Constants are matched by plain name. An unknown name raises IllegalStateException
        // instead of returning null.
        for (Object value : enumClass.getEnumConstants()) {
            Enum<?> enumValue = (Enum<?>) value;
            if (enumValue.name().equals(expected)) {
                return value;
            }
        }
        throw new IllegalStateException("Missing enum constant " + expected + " in " + enumClass.getName());
    }

    private static Method findPackFactory(Class<?> packClass, Class<?> componentClass, Class<?> supplierClass,
                                          Object packType, Class<?> positionClass, Class<?> packSourceClass) throws Exception {
        for (Method method : packClass.getDeclaredMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers()) || !packClass.isAssignableFrom(method.getReturnType())) {
                continue;
            }
            if (params.length != 7) {
                continue;
            }
            // Parameters are checked in this order: String id, Component subtype, boolean, a type
            // related to the supplier either way, a type accepting the given pack type value, then
            // types that accept Position and PackSource.
            if (params[0] != String.class
                    || !componentClass.isAssignableFrom(params[1])
                    || params[2] != boolean.class
                    || !(params[3].isAssignableFrom(supplierClass) || supplierClass.isAssignableFrom(params[3]))
                    || !params[4].isInstance(packType)
                    || !params[5].isAssignableFrom(positionClass)
                    || !params[6].isAssignableFrom(packSourceClass)) {
                continue;
            }
            // Declared methods can be non-public, so access is opened before the method is
            // returned for invocation.
            method.setAccessible(true);
            return method;
        }
        throw new NoSuchMethodException("Pack.readMetaAndCreate compatible factory");
    }

    private static Object createPathPackResources(Path root, String typeName) throws Exception {
        Class<?> pathPackClass = Class.forName("net.minecraft.server.packs.PathPackResources");
        // Only public constructors are searched, and the first one shaped (String,
        // Path-compatible, boolean) is used. It receives the same id as the Pack and FALSE for the
        // boolean.
        for (Constructor<?> constructor : pathPackClass.getConstructors()) {
            Class<?>[] params = constructor.getParameterTypes();
            if (params.length == 3
                    && params[0] == String.class
                    && Path.class.isAssignableFrom(params[1])
                    && params[2] == boolean.class) {
                return constructor.newInstance("woc_p1nero_compat_" + typeName.toLowerCase(), root, Boolean.FALSE);
            }
        }
        throw new NoSuchMethodException("PathPackResources(String, Path, boolean)");
    }

    private static Object invoke(Object target, String method) throws Exception {
        // Finds the first public no-argument method with that name on the runtime class, so
        // methods declared on a subclass are found too.
        for (Method actual : target.getClass().getMethods()) {
            if (actual.getName().equals(method) && actual.getParameterCount() == 0) {
                return actual.invoke(target);
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + method + "()");
    }

    /**
     * Gives each proxy identity semantics: toString returns the label, hashCode returns the
     * identity hash, and equals is true only for the same proxy instance.
     */
    private static Object objectMethod(Object proxy, Method method, Object[] args, String label) {
        if (method.getDeclaringClass() != Object.class) {
            return UNHANDLED;
        }
        return switch (method.getName()) {
            case "toString" -> label;
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> args != null && args.length == 1 && proxy == args[0];
            default -> defaultValue(method.getReturnType());
        };
    }

    private static Object defaultValue(Class<?> type) {
        // A proxy that returns null for a primitive return type throws NullPointerException. So
        // each primitive gets its zero value, and only reference and void types get null.
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0.0F;
        }
        if (type == double.class) {
            return 0.0D;
        }
        return null;
    }
}
