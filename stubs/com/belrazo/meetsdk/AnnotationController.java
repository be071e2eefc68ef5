// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk;

import java.util.ArrayList;
import java.util.List;

/** The annotation layer of a presented file: enabled, visible, and its drawing state. */
public class AnnotationController {
    /** The tool that drawing on the page uses. */
    public enum AnnotationToolType {
        None,
        Pen,
        LaserPointer
    }

    public enum State {
        Idle,
        Drawing
    }

    public interface Listener {
        void onEnabledChanged(AnnotationController controller, boolean enabled);

        void onVisibilityChanged(AnnotationController controller, boolean visible);

        void onStateChanged(AnnotationController controller, State state);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private boolean enabled = true;
    private boolean visible = true;
    private State state = State.Idle;
    private float strokeWidth = 1f;
    private int color;
    private AnnotationToolType toolType = AnnotationToolType.None;

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            for (Listener l : new ArrayList<>(listeners)) {
                l.onEnabledChanged(this, enabled);
            }
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            for (Listener l : new ArrayList<>(listeners)) {
                l.onVisibilityChanged(this, visible);
            }
        }
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        if (this.state != state) {
            this.state = state;
            for (Listener l : new ArrayList<>(listeners)) {
                l.onStateChanged(this, state);
            }
        }
    }

    public AnnotationToolType getToolType() {
        return toolType;
    }

    /** Picks the drawing tool; with no tool the layer is idle. */
    public void setToolType(AnnotationToolType toolType) {
        this.toolType = toolType == null ? AnnotationToolType.None : toolType;
        if (this.toolType == AnnotationToolType.None) {
            setState(State.Idle);
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    private final String id = java.util.UUID.randomUUID().toString();
    private String name;

    public String getId() {
        return id;
    }

    /** Who is drawing through this controller. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
