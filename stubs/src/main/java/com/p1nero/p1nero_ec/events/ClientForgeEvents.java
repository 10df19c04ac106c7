// Stand-in for P1nero's ClientForgeEvents: only the handler whose tidal-claws motion the mod's mixin
// gates. Its body leaves a trace for the launcher to print.
package com.p1nero.p1nero_ec.events;

public class ClientForgeEvents {
    /**
     * Set when the handler's body has run.
     */
    public static boolean handled;

    public static void onUpdateCompositeLayer(Object event) {
        handled = true;
    }
}
