package com.garderen.mixin;

import com.garderen.ui.QuickPinPopup;
import com.garderen.ui.TabListOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;
import org.lwjgl.glfw.GLFW;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    /**
     * With no screen open, clicks go to the quick-pin popup while it is open, else to the overlay
     * in edit mode; those clicks are cancelled, so the game neither attacks nor grabs the mouse.
     */
    @Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
    private void onButton(long window, MouseButtonInfo info, int action, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // An open screen gets the click as usual, and nothing here is cancelled.
        if (mc.screen != null) return;
        double x = mc.mouseHandler.getScaledXPos(mc.getWindow());
        double y = mc.mouseHandler.getScaledYPos(mc.getWindow());
        boolean press = action == GLFW.GLFW_PRESS;
        // The popup goes first, so while it is open the overlay in edit mode gets no clicks.
        if (QuickPinPopup.INSTANCE.isOpen()) {
            if (press) QuickPinPopup.INSTANCE.mouseClicked(x, y, info.button());
        } else if (TabListOverlay.INSTANCE.isEditMode()) {
            // Releases go to the overlay as well, to end a row or panel drag. The popup takes
            // presses only.
            if (press) TabListOverlay.INSTANCE.mouseClicked(x, y, info.button());
            else TabListOverlay.INSTANCE.mouseReleased(x, y, info.button());
        } else {
            return;
        }
        ci.cancel();
    }
}
