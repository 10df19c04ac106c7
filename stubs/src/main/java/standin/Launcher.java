// Stand-in for Forge's launcher and mod loader and for Minecraft's start, doing their part for this
// mod only: real Mixin through a stand-in mixin service, then the mod's construction, config, pack
// finders and packs, then the game's calls into P1nero's patched classes. Started on a game folder.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import com.github.L_Ender.cataclysm.init.ModItems;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegistryObject;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

public final class Launcher {
    private static final ClassLoader CLASS_PATH = Launcher.class.getClassLoader();

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        FMLPaths.loadAbsolutePaths(Path.of(args[0]).toAbsolutePath());

        // Mixin: every config that a MixinConfigs manifest attribute names, then the DEFAULT phase
        // and the client side. The first class through the transformer selects the configs.
        MixinBootstrap.init();
        for (URL manifest : Collections.list(CLASS_PATH.getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream stream = manifest.openStream()) {
                String configs = new Manifest(stream).getMainAttributes().getValue("MixinConfigs");
                for (String config : configs == null ? new String[0] : configs.split(",")) {
                    Mixins.addConfiguration(config.trim());
                }
            }
        }
        List<Config> configs = new ArrayList<>(Mixins.getConfigs());
        Service.phases.accept(MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getCurrentEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        ClassLoader game = new GameClassLoader(((Service) MixinService.getService()).createTransformer());
        Class<?> player = Class.forName("com.p1nero.p1nero_ec.capability.PECPlayer", true, game);
        Class<?> clientEvents = Class.forName("com.p1nero.p1nero_ec.events.ClientForgeEvents", true, game);
        for (Config config : configs) {
            System.out.println("Mixin config " + config.getName() + ": mixins " + read(config.getConfig(), "mixinClasses")
                    + ", client " + read(config.getConfig(), "mixinClassesClient"));
        }

        // Forge: scan each mod jar for @Mod and @Mod.EventBusSubscriber classes, construct the mods,
        // write each registered config's defaults where its file is missing, post AddPackFindersEvent.
        List<Class<?>> annotated = new ArrayList<>();
        List<String> wanted = List.of(Type.getDescriptor(Mod.class), Type.getDescriptor(Mod.EventBusSubscriber.class));
        for (URL modsToml : Collections.list(CLASS_PATH.getResources("META-INF/mods.toml"))) {
            JarFile jar = ((JarURLConnection) modsToml.openConnection()).getJarFile();
            for (JarEntry entry : Collections.list(jar.entries())) {
                if (!entry.getName().endsWith(".class")) {
                    continue;
                }
                ClassNode node = new ClassNode();
                new ClassReader(jar.getInputStream(entry)).accept(node, ClassReader.SKIP_CODE);
                if (node.visibleAnnotations != null && node.visibleAnnotations.stream().anyMatch(a -> wanted.contains(a.desc))) {
                    annotated.add(Class.forName(node.name.replace('/', '.')));
                }
            }
        }
        for (Class<?> type : annotated) {
            if (type.isAnnotationPresent(Mod.class)) {
                type.getConstructor().newInstance();
            }
        }
        for (Map.Entry<String, ForgeConfigSpec> config : ModLoadingContext.get().configs.entrySet()) {
            Path file = FMLPaths.CONFIGDIR.get().resolve(config.getKey());
            // The file is never read back into the spec, nor are its entries corrected, unlike
            // Forge, which loads the values and rewrites entries that fail validation.
            if (Files.notExists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, config.getValue().defaults);
                System.out.println("Wrote default config " + file);
            }
        }
        List<Method> modBusHandlers = new ArrayList<>();
        for (Class<?> type : annotated) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || subscriber.bus() != Mod.EventBusSubscriber.Bus.MOD) {
                continue;
            }
            for (Method method : type.getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                        && method.getParameterCount() == 1) {
                    modBusHandlers.add(method);
                }
            }
        }
        List<RepositorySource> sources = new ArrayList<>();
        for (PackType packType : PackType.values()) {
            AddPackFindersEvent event = new AddPackFindersEvent(packType, sources::add);
            for (Method handler : modBusHandlers) {
                if (handler.getParameterTypes()[0].isInstance(event)) {
                    // Handlers are called by reflection, once per pack type, with no event bus
                    // between. A handler runs only when its parameter type accepts the event.
                    handler.invoke(null, event);
                }
            }
        }

        // Minecraft: the pack repository loads each source's packs; then the game asks P1nero's
        // weapon check for each Cataclysm weapon and fires the composite-layer update once.
        for (RepositorySource source : sources) {
            // Each pack is only printed; no repository keeps or orders them, as Minecraft's
            // PackRepository does.
            source.loadPacks(pack -> System.out.println("Pack " + pack));
        }
        Method isValidWeapon = player.getMethod("isValidWeapon", ItemStack.class);
        for (Field weapon : ModItems.class.getFields()) {
            Item item = (Item) ((RegistryObject<?>) weapon.get(null)).get();
            System.out.println("isValidWeapon " + weapon.getName() + ": " + isValidWeapon.invoke(null, new ItemStack(item)));
        }
        // Called directly with a plain Object rather than through an event posted on Forge's bus.
        clientEvents.getMethod("onUpdateCompositeLayer", Object.class).invoke(null, new Object());
        System.out.println("P1nero onUpdateCompositeLayer ran: " + clientEvents.getField("handled").get(null));
    }

    private static Object read(Object target, String field) throws ReflectiveOperationException {
        Field declared = target.getClass().getDeclaredField(field);
        declared.setAccessible(true);
        return declared.get(target);
    }

    private static byte[] classBytes(String name) throws ClassNotFoundException, IOException {
        try (InputStream stream = CLASS_PATH.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (stream == null) {
                throw new ClassNotFoundException(name);
            }
            return stream.readAllBytes();
        }
    }

    /**
     * Defines the classes of the mods that the mixins patch (com.p1nero) from their bytes as Mixin
     * transforms them. Everything else comes from the class path as it is.
     */
    private static final class GameClassLoader extends ClassLoader {
        private final IMixinTransformer transformer;

        private GameClassLoader(IMixinTransformer transformer) {
            super(CLASS_PATH);
            this.transformer = transformer;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Only names under com.p1nero pass through Mixin. Every other class loads unchanged
            // from the parent, unlike Forge's transforming class loader, which offers game and mod
            // classes to its transformers.
            if (!name.startsWith("com.p1nero.")) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) {
                    return loaded;
                }
                try {
                    byte[] bytes = transformer.transformClassBytes(name, name, classBytes(name));
                    return defineClass(name, bytes, 0, bytes.length);
                } catch (IOException exception) {
                    throw new ClassNotFoundException(name, exception);
                }
            }
        }
    }

    /**
     * The mixin service of this launcher: classes and their bytes come from the class path.
     */
    public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
        private static IConsumer<MixinEnvironment.Phase> phases;

        @Override
        public String getName() {
            return "Stand-in launcher";
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> phaseConsumer) {
            super.wire(phase, phaseConsumer);
            phases = phaseConsumer;
        }

        private IMixinTransformer createTransformer() {
            return getInternal(IMixinTransformerFactory.class).createTransformer();
        }

        @Override
        public IClassProvider getClassProvider() {
            return this;
        }

        @Override
        public IClassBytecodeProvider getBytecodeProvider() {
            return this;
        }

        @Override
        public ITransformerProvider getTransformerProvider() {
            return null;
        }

        @Override
        public IClassTracker getClassTracker() {
            return null;
        }

        @Override
        public IMixinAuditTrail getAuditTrail() {
            return null;
        }

        @Override
        public Collection<String> getPlatformAgents() {
            return List.of();
        }

        @Override
        public IContainerHandle getPrimaryContainer() {
            return new ContainerHandleVirtual(getName());
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            return CLASS_PATH.getResourceAsStream(name);
        }

        @Override
        @Deprecated
        public URL[] getClassPath() {
            return new URL[0];
        }

        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException {
            return findClass(name, true);
        }

        @Override
        public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, CLASS_PATH);
        }

        @Override
        public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
            return findClass(name, initialize);
        }

        @Override
        public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
            return getClassNode(name, true);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
            ClassNode node = new ClassNode();
            new ClassReader(classBytes(name)).accept(node, ClassReader.EXPAND_FRAMES);
            return node;
        }
    }

    /**
     * Mixin's global properties, kept in a map.
     */
    public static final class Properties implements IGlobalPropertyService {
        private final Map<IPropertyKey, Object> values = new HashMap<>();

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            return (T) values.get(key);
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            values.put(key, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(key, defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(key);
            return value == null ? defaultValue : value.toString();
        }

        private record Key(String name) implements IPropertyKey {
        }
    }
}
