// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk.screen;

import com.belrazo.meetsdk.session.AnnotationSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing over a shared screen: started and stopped, with a type, colour and stroke width; the
 * drawn marks can be undone and redone.
 */
public class AnnotationDrawer {
    private final List<Object> marks = new ArrayList<>();
    private final List<Object> undone = new ArrayList<>();
    private boolean started;
    private AnnotationSession.AnnotationType type = AnnotationSession.AnnotationType.None;
    private int color;
    private float strokeWidth = 1f;

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void setType(AnnotationSession.AnnotationType type) {
        this.type = type == null ? AnnotationSession.AnnotationType.None : type;
    }

    public AnnotationSession.AnnotationType getType() {
        return type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /** Records a mark drawn while started. */
    public void draw(Object mark) {
        if (started && mark != null) {
            marks.add(mark);
            undone.clear();
        }
    }

    public List<Object> getMarks() {
        return new ArrayList<>(marks);
    }

    public void undo() {
        if (!marks.isEmpty()) {
            undone.add(marks.remove(marks.size() - 1));
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            marks.add(undone.remove(undone.size() - 1));
        }
    }

    public boolean canUndo() {
        return !marks.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }
}
