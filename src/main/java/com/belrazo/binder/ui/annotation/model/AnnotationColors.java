package com.belrazo.binder.ui.annotation.model;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Assignee;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation state shared by the page screens of this process: the preset colors, the color
 * and tool in use, the signer's stored signature and initials images (kept here alone when the
 * signer is anonymous), and the signees known to the open signature file, each by its place in
 * the order they were added.
 */
public class AnnotationColors {
    /** The color buttons' colors, in button order. */
    public static final int[] presetColors = {0xFF202020, 0xFF333366, 0xFFFF0000, 0xFF0066DE, 0xFFFF9900, 0xFF00CC00, 0xFFFFFF00};

    private static final AnnotationColors INSTANCE = new AnnotationColors();

    private boolean anonymous;
    private String signaturePath;
    private String initialsPath;
    private String currentColor;
    private int toolMode;
    private boolean toolbarSuppressed;
    private final List<Assignee> assignees = new ArrayList<>();
    private final List<String> assigneeNames = new ArrayList<>();

    public static AnnotationColors getInstance() {
        return INSTANCE;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getSignaturePath() {
        return signaturePath;
    }

    public void setSignaturePath(String path) {
        this.signaturePath = path;
    }

    /** The signature image that a signee's annotation is drawn from: the stored signature. */
    public String getSignatureImagePath() {
        return signaturePath;
    }

    public String getInitialsPath() {
        return initialsPath;
    }

    public void setInitialsPath(String path) {
        this.initialsPath = path;
    }

    /** The color (as "#RRGGBB") that new annotations take. */
    public void setCurrentColor(String color) {
        this.currentColor = color;
    }

    /** The tool in use; 2 is the signing tool, which holds the screen until it is done. */
    public int getToolMode() {
        return toolMode;
    }

    public boolean isToolbarSuppressed() {
        return toolbarSuppressed;
    }

    public void addAssignee(Assignee assignee) {
        if (assignee != null && findAssignee(assignee.getUserId()) == null) assignees.add(assignee);
    }

    /** A signee known so far by name only (an e-mail address or a name typed in). */
    public void addAssigneeName(String name) {
        if (!TextUtils.isEmpty(name) && !assigneeNames.contains(name)) assigneeNames.add(name);
    }

    /** The signee with this user id, or null. */
    public Assignee findAssignee(String userId) {
        if (userId == null) return null;
        for (Assignee assignee : assignees) {
            if (userId.equals(assignee.getUserId())) return assignee;
        }
        return null;
    }
}
