/*
 * Injects at the start of the target class's static onUpdateCompositeLayer and cancels the call
 * whenever TIDAL_CLAWS is set to Source.WOC_REMASTERED. With any other setting, the original body
 * runs unchanged.
 */
package garmera.wocp1nero.mixin;

import garmera.wocp1nero.WeaponId;
import garmera.wocp1nero.config.SelectionState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.p1nero.p1nero_ec.events.ClientForgeEvents", remap = false)
public abstract class P1neroClientForgeEventsGateMixin {
    @Inject(method = "onUpdateCompositeLayer", at = @At("HEAD"), cancellable = true, remap = false)
    private static void wocP1neroCompat$skipP1TidalMotion(CallbackInfo ci) {
        if (SelectionState.isWoc(WeaponId.TIDAL_CLAWS)) {
            ci.cancel();
        }
    }
}
