/*
 * Injects at the start of the target's static isValidWeapon and forces it to return false when
 * P1neroWeaponGate.shouldReject says so for the current snapshot; otherwise the original check
 * runs. @Coerce lets the handler take the item argument as Object without naming its type.
 */
package garmera.wocp1nero.mixin;

import garmera.wocp1nero.bootstrap.P1neroWeaponGate;
import garmera.wocp1nero.config.SelectionState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.p1nero.p1nero_ec.capability.PECPlayer", remap = false)
public abstract class P1neroWeaponGateMixin {
    @Inject(method = "isValidWeapon", at = @At("HEAD"), cancellable = true, remap = false)
    private static void wocP1neroCompat$gate(@Coerce Object item, CallbackInfoReturnable<Boolean> cir) {
        if (P1neroWeaponGate.shouldReject(item, SelectionState.snapshot())) {
            cir.setReturnValue(false);
        }
    }
}
