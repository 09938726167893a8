package com.garderen.ui;

import com.garderen.config.GlobalSettings;
import com.garderen.config.UiConfig;
import com.garderen.data.PinnedPlayer;
import com.garderen.manager.PinManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import org.lwjgl.glfw.GLFW;

/**
 * The tab list's edit mode: the rows drawn in the last frame, a right-click menu per player,
 * dragging a pinned row to reorder pins, and a small panel with the ping mode, whose position is
 * kept in ui.json. Also holds the rename or pin label waiting for the next chat line.
 */
public class TabListOverlay {
    /**
     * The constructor reads ui.json once, when the class is first used. The panel's place is
     * written back only when a panel drag ends.
     */
    public static final TabListOverlay INSTANCE = new TabListOverlay();

    private TabListOverlay() { ui = UiConfig.load(); }

    private static final int ROW_H = 8;
    private static final int MENU_W = 72;
    private static final int MENU_ROW_H = 12;
    private static final int PANEL_W = 80;
    private static final int PANEL_ROW_H = 12;
    /**
     * Two rows: the title row, which moves the panel, and the ping row, which cycles the ping
     * mode.
     */
    private static final int PANEL_H = PANEL_ROW_H * 2;
    private static final int MARGIN = 4;
    /** A tab list committed this many milliseconds ago or less still counts as shown. */
    private static final long VISIBLE_MS = 200;
    /** Color steps through these, in order. */
    private static final int[] COLORS = {0x55FF55, 0x55FFFF, 0xFFAA00, 0xFF5555};

    /**
     * Left and top edges count as inside, right and bottom edges do not. Every row is ROW_H high,
     * whatever was recorded.
     */
    private record Row(String name, int width, int x, int y) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + width && my >= y && my < y + ROW_H;
        }
    }

    private record MenuEntry(String label, Runnable action) {}

    private final UiConfig ui;
    /**
     * Rows are built here during a frame and only become the hit-test list on commit, so clicks
     * always test one whole frame.
     */
    private List<Row> building = new ArrayList<>();
    private List<Row> rows = new ArrayList<>();
    /**
     * It starts at 0, so the tab list counts as hidden until the first commit.
     */
    private long lastCommit;
    private boolean editMode = false;
    private String pendingRename;
    private String[] pendingPinLabel;
    /** The open menu's entries, or null when no menu is open. */
    private List<MenuEntry> menu;
    private int menuX, menuY;
    private String dragging;
    private boolean movingPanel = false;
    private int grabX, grabY;

    /**
     * This is a new list, not a clear, because after a commit rows is this same list and would be
     * emptied.
     */
    public void beginFrame() { building = new ArrayList<>(); }

    public void recordEntry(String name, int width, int x, int y) {
        building.add(new Row(name, width, x, y));
    }

    public void commitFrame() {
        rows = building;
        lastCommit = System.currentTimeMillis();
    }

    /**
     * Example: committed at 1000 ms, it still counts as shown at 1200 ms but not at 1201 ms.
     */
    public boolean isTabListVisible() { return System.currentTimeMillis() - lastCommit <= VISIBLE_MS; }

    public boolean isEditMode() { return editMode; }

    /**
     * Leaving edit mode drops the menu and any drag. A pending rename or label stays, since it
     * waits for chat.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            menu = null;
            dragging = null;
            movingPanel = false;
        }
    }

    public String getPendingRename() { return pendingRename; }

    public void clearPendingRename() { pendingRename = null; }

    /** {@code {player}} while a label is waiting for chat input, else null. */
    public String[] getPendingPinLabel() { return pendingPinLabel; }

    public void clearPendingPinLabel() { pendingPinLabel = null; }

    /** Drawn in edit mode: the row under the mouse or the drop target, and the open menu. */
    public void render(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        Row hovered = rowAt(mouseX, mouseY);
        // While dragging, only pinned rows are marked, because only they can be dropped on.
        if (hovered != null && dragging != null) {
            if (PinManager.INSTANCE.findPin(hovered.name()) != null) {
                context.fill(hovered.x(), hovered.y(), hovered.x() + hovered.width(), hovered.y() + ROW_H, 0x6655FF55);
            }
        } else if (hovered != null && menu == null) {
            context.fill(hovered.x(), hovered.y(), hovered.x() + hovered.width(), hovered.y() + ROW_H, 0x33FFFFFF);
        }
        if (menu == null) return;
        Font font = Minecraft.getInstance().font;
        // The background grows with the number of entries: six entries make it 72 pixels high.
        context.fill(menuX, menuY, menuX + MENU_W, menuY + menu.size() * MENU_ROW_H, 0xDD111111);
        int hov = menuIndexAt(mouseX, mouseY);
        for (int i = 0; i < menu.size(); i++) {
            int y = menuY + i * MENU_ROW_H;
            if (i == hov) context.fill(menuX, y, menuX + MENU_W, y + MENU_ROW_H, 0x44FFFFFF);
            context.text(font, menu.get(i).label(), menuX + MARGIN, y + 2, -1);
        }
    }

    /** Drawn with every in-game tab list: the panel, moved with the mouse while it is dragged. */
    public void renderAlways(GuiGraphicsExtractor context) {
        Minecraft mc = Minecraft.getInstance();
        // The panel follows the cursor on every frame, so it moves even when no mouse event
        // arrives.
        if (movingPanel) {
            movePanel(mc.mouseHandler.getScaledXPos(mc.getWindow()), mc.mouseHandler.getScaledYPos(mc.getWindow()));
        }
        int[] p = panelPos();
        context.fill(p[0], p[1], p[0] + PANEL_W, p[1] + PANEL_H, 0xAA111111);
        context.text(mc.font, "Tab list", p[0] + MARGIN, p[1] + 2, 0xFFAAAAAA);
        context.text(mc.font, "Ping: " + GlobalSettings.INSTANCE.getPingMode(), p[0] + MARGIN, p[1] + PANEL_ROW_H + 2, -1);
    }

    public void mouseClicked(double mx, double my, int button) {
        boolean left = button == GLFW.GLFW_MOUSE_BUTTON_LEFT;
        if (menu != null) {
            // Any press closes the menu; a left press on an entry also runs it.
            List<MenuEntry> entries = menu;
            // The index is read before the menu is cleared, because menuIndexAt gives -1 when
            // there is no menu.
            int index = menuIndexAt(mx, my);
            menu = null;
            if (left && index >= 0) entries.get(index).action().run();
            return;
        }
        int[] p = panelPos();
        // The panel is tested before the rows beneath it. Only a left press acts on it; a right
        // press falls through to the rows.
        if (left && mx >= p[0] && mx < p[0] + PANEL_W && my >= p[1] && my < p[1] + PANEL_H) {
            if (my >= p[1] + PANEL_ROW_H) {
                GlobalSettings.INSTANCE.cyclePingMode();
            } else {
                movingPanel = true;
                // The grab offset keeps the panel from jumping so that its corner sits under the
                // cursor.
                grabX = (int) mx - p[0];
                grabY = (int) my - p[1];
            }
            return;
        }
        Row row = rowAt(mx, my);
        if (row == null) return;
        // A right press opens the menu on any row. A left press starts a drag only on a pinned
        // row.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            openMenu(row.name(), (int) mx, (int) my);
        } else if (left && PinManager.INSTANCE.findPin(row.name()) != null) {
            dragging = row.name();
        }
    }

    public void mouseReleased(double mx, double my, int button) {
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;
        if (movingPanel) {
            movePanel(mx, my);
            movingPanel = false;
            // Saved once per move, when the button is let go.
            ui.save();
        }
        if (dragging != null) {
            // Dropped on a pinned row, the dragged pin takes that row's place; anywhere else nothing moves.
            Row row = rowAt(mx, my);
            int index = row == null ? -1
                    : PinManager.INSTANCE.getPins().indexOf(PinManager.INSTANCE.findPin(row.name()));
            if (index >= 0) PinManager.INSTANCE.reorderPin(dragging, index);
            dragging = null;
        }
    }

    private void openMenu(String name, int x, int y) {
        PinManager pins = PinManager.INSTANCE;
        List<MenuEntry> entries = new ArrayList<>();
        // Toggle entries follow the state at the time the menu opens, not the state when an entry
        // is clicked.
        entries.add(pins.findPin(name) == null
                ? new MenuEntry("Pin", () -> pins.addPin(name))
                : new MenuEntry("Unpin", () -> pins.removePin(name)));
        entries.add(new MenuEntry("Label", () -> {
            // Label and Rename exclude each other: choosing one drops the other pending request.
            pendingPinLabel = new String[]{name};
            pendingRename = null;
        }));
        entries.add(new MenuEntry("Rename", () -> {
            pendingRename = name;
            pendingPinLabel = null;
        }));
        entries.add(pins.isHidden(name)
                ? new MenuEntry("Unhide", () -> pins.unhidePlayer(name))
                : new MenuEntry("Hide", () -> pins.hidePlayer(name)));
        entries.add(new MenuEntry("Color", () -> stepColor(name)));
        if (pins.getColorOverride(name) != null) {
            entries.add(new MenuEntry("Reset color", () -> pins.clearColorOverride(name)));
        }
        menu = entries;
        menuX = x;
        menuY = y;
    }

    /** A pin's own colour is changed in place; anyone else gets a colour override. */
    private void stepColor(String name) {
        PinnedPlayer pin = PinManager.INSTANCE.findPin(name);
        // A pin's colour comes from the pin even when an override is also set.
        Integer current = pin != null ? Integer.valueOf(pin.color) : PinManager.INSTANCE.getColorOverride(name);
        // A colour that is missing or not in COLORS starts over at the first one. Otherwise the
        // next colour is taken, wrapping round: 0xFF5555 goes to 0x55FF55.
        int next = COLORS[0];
        for (int i = 0; i < COLORS.length; i++) {
            if (current != null && COLORS[i] == current) next = COLORS[(i + 1) % COLORS.length];
        }
        if (pin != null) {
            pin.color = next;
            // Setting the field does not save it, so the pins are written out here.
            PinManager.INSTANCE.forceSave();
        } else {
            PinManager.INSTANCE.setColorOverride(name, next);
        }
    }

    private Row rowAt(double mx, double my) {
        // Where rows overlap, the first recorded row wins.
        for (Row row : rows) if (row.contains(mx, my)) return row;
        return null;
    }

    private int menuIndexAt(double mx, double my) {
        if (menu == null || mx < menuX || mx >= menuX + MENU_W || my < menuY) return -1;
        // Example: 30 pixels below the menu top gives entry 2. A point below the last entry gives
        // -1.
        int index = (int) (my - menuY) / MENU_ROW_H;
        return index < menu.size() ? index : -1;
    }

    /** Top-left corner: bottom left until the panel is first moved, then its kept place on screen. */
    private int[] panelPos() {
        // Both at -1 means the panel has never been placed, which is also what a broken ui.json
        // gives.
        if (ui.panelX == -1 && ui.panelY == -1) {
            // Example: a scaled height of 240 puts the top at 240 - 24 - 4 = 212.
            return new int[]{MARGIN, Minecraft.getInstance().getWindow().getGuiScaledHeight() - PANEL_H - MARGIN};
        }
        ui.clampToScreen(PANEL_W, PANEL_H);
        return new int[]{ui.panelX, ui.panelY};
    }

    private void movePanel(double mx, double my) {
        // Grabbed 5,3 into the panel and moved to 300,100, the corner goes to 295,97.
        ui.panelX = (int) mx - grabX;
        ui.panelY = (int) my - grabY;
        ui.clampToScreen(PANEL_W, PANEL_H);
    }
}
