// Stand-in for the meeting media engine (com.belrazo.meetsdk): a plain in-memory engine that keeps
// each session's state and calls back, so that the project's code runs.
package com.belrazo.meetsdk.session;

import com.belrazo.meetsdk.AnnotationController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The annotations on a presented page: strokes drawn point by point, text notes and bubble tags.
 * A stroke is open between its first points and endStroke (kept) or cancelStroke (dropped); the
 * last kept annotation can be undone and redone.
 */
public class AnnotationSession extends AnnotationController {
    public enum AnnotationType {
        None,
        Handwriting,
        Highlight,
        Line,
        RoundRect,
        Arrow,
        Eraser,
        LaserPointer,
        Ellipse,
        Select,
        Text,
        Image,
        Signature,
        AudioBubble,
        VoiceTag,
        UserPointer
    }

    /** One annotation: its type and what it holds (points, text or tag). */
    public static class Annotation {
        public final AnnotationType type;
        public final Object content;
        private int color;
        private Object kept;

        Annotation(AnnotationType type, Object content) {
            this.type = type;
            this.content = content;
        }
    }

    private final List<Annotation> annotations = new ArrayList<>();
    private final List<Annotation> undone = new ArrayList<>();
    private AnnotationType type = AnnotationType.None;
    private List<Integer> stroke;

    public AnnotationType getType() {
        return type;
    }

    public void setType(AnnotationType type) {
        this.type = type == null ? AnnotationType.None : type;
    }

    public List<Annotation> getAnnotations() {
        return Collections.unmodifiableList(annotations);
    }

    public void addText(String text) {
        if (text != null && text.length() > 0) {
            annotations.add(new Annotation(AnnotationType.Text, text));
        }
    }

    public void addBubbleTag(Object tag) {
        if (tag != null) {
            annotations.add(new Annotation(AnnotationType.AudioBubble, tag));
        }
    }

    /** Adds x,y pairs to the open stroke, opening one if needed. */
    public void addStrokePoints(int[] data) {
        if (data == null) {
            return;
        }
        if (stroke == null) {
            stroke = new ArrayList<>();
            setState(State.Drawing);
        }
        for (int v : data) {
            stroke.add(v);
        }
    }

    /** Opens a new stroke after a pause, keeping what was drawn. */
    public void resumeStroke() {
        if (stroke == null) {
            stroke = new ArrayList<>();
            setState(State.Drawing);
        }
    }

    public void endStroke() {
        if (stroke != null && !stroke.isEmpty()) {
            Annotation annotation = new Annotation(type, new ArrayList<>(stroke));
            annotation.color = getColor();
            keep(annotation);
            undone.clear();
        }
        stroke = null;
        setState(State.Idle);
    }

    @SuppressWarnings("unchecked")
    private void keep(Annotation annotation) {
        annotations.add(annotation);
        if (annotation.content instanceof List) {
            annotation.kept = onStroke((List<Integer>) annotation.content, annotation.color);
        }
    }

    /** A stroke was ended and kept: its x,y pairs and colour; answers what the owner keeps it as. */
    protected Object onStroke(List<Integer> points, int color) {
        return null;
    }

    /** A kept stroke was taken back: what the owner kept it as. */
    protected void onStrokeRemoved(Object kept) {
    }

    /** Takes back the last annotation. */
    public void undo() {
        if (!annotations.isEmpty()) {
            Annotation annotation = annotations.remove(annotations.size() - 1);
            undone.add(annotation);
            onStrokeRemoved(annotation.kept);
        }
    }

    /** Puts back the last annotation taken back. */
    public void redo() {
        if (!undone.isEmpty()) {
            keep(undone.remove(undone.size() - 1));
        }
    }

    public void cancelStroke() {
        stroke = null;
        setState(State.Idle);
    }

    public void clearAnnotations() {
        annotations.clear();
        undone.clear();
        cancelStroke();
    }
}
