/*
 * Mod entry point whose constructor registers CompatConfig.SPEC as a common config stored in the
 * file woc_p1nero_compat-common.toml.
 */
package garmera.wocp1nero;

import garmera.wocp1nero.config.CompatConfig;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod(WOCP1neroCompat.MODID)
public final class WOCP1neroCompat {
    public static final String MODID = "woc_p1nero_compat";

    public WOCP1neroCompat() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CompatConfig.SPEC, MODID + "-common.toml");
    }
}
