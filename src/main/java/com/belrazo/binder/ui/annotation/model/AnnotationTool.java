package com.belrazo.binder.ui.annotation.model;

/** The annotation tools of a page and of a shared screen. */
public enum AnnotationTool {
    None,
    UserPointer,
    LaserPointer,
    Points,
    Highlight,
    AudioBubble,
    VoiceTag,
    Image,
    ArrowLine,
    Line,
    Ellipse,
    Rect,
    Text,
    Select,
    Eraser,
    Signature
}
