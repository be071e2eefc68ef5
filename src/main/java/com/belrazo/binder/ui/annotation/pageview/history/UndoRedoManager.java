package com.belrazo.binder.ui.annotation.pageview.history;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The undo history of annotations drawn on a page: each step can be taken back and put again.
 * A new step clears what was undone.
 */
public class UndoRedoManager {
    /** One change to a page's annotations. */
    public interface Step {
        void undo();

        void redo();
    }

    private static final UndoRedoManager instance = new UndoRedoManager();
    private final Deque<Step> done = new ArrayDeque<>();
    private final Deque<Step> undone = new ArrayDeque<>();

    public static UndoRedoManager getInstance() {
        return instance;
    }

    public void add(Step step) {
        done.push(step);
        undone.clear();
    }

    public void undo() {
        if (!done.isEmpty()) {
            Step step = done.pop();
            step.undo();
            undone.push(step);
        }
    }

    public boolean canUndo() {
        return !done.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    /** Forgets every step, as a newly shown page has none. */
    public void clear() {
        done.clear();
        undone.clear();
    }

    public void redo() {
        if (!undone.isEmpty()) {
            Step step = undone.pop();
            step.redo();
            done.push(step);
        }
    }
}
