/*
 * Represents one SVG element as a name, an attribute map and a tree of child elements, and renders
 * it onto a Canvas. The tree is built first, then setResourceHandler and setAnnotationId are
 * pushed down to the children present at that moment. loadResources then fetches bitmaps for image
 * elements, counting each child's completion before it reports to its caller. draw chooses the
 * shape by element name, builds paints from the stroke and fill attributes, and recurses into the
 * children only for names it does not draw itself, such as svg or g.
 */
package annotation.svg.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.annotation.pageview.shape.svg.SvgResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One element of an SVG annotation (line, polyline, path of straight segments, rect, circle,
 * ellipse, image, or a group of elements), with its attributes, drawn in page coordinates.
 */
public class SvgElement {
    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private final List<SvgElement> elements = new ArrayList<>();
    private SvgResourceHandler resourceHandler;
    private String annotationId;
    private Bitmap image;

    public SvgElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getAttribute(String key) {
        return attributes.get(key);
    }

    /** The child elements, in document order. */
    public List<SvgElement> getElements() {
        return elements;
    }

    public void setResourceHandler(SvgResourceHandler handler) {
        this.resourceHandler = handler;
        // Only the children present now receive the handler, so elements added later keep their
        // own handler, which is null unless set.
        for (SvgElement child : elements) child.setResourceHandler(handler);
    }

    public void setAnnotationId(String id) {
        this.annotationId = id;
        for (SvgElement child : elements) child.setAnnotationId(id);
    }

    public String getAnnotationId() {
        return annotationId;
    }

    /** Fetches the images that the element (or its children) shows, through the resource handler. */
    public void loadResources(final Callback<Void> callback) {
        // The count is one per child plus one for this element's own image step. With two children
        // it starts at 3, and the caller hears onCompleted only after both children and this
        // element have completed.
        final AtomicInteger pending = new AtomicInteger(elements.size() + 1);
        final AtomicBoolean failed = new AtomicBoolean(false);
        final Callback<Void> part = new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // Success is reported only once the count reaches zero and no error has been seen,
                // so after an error the remaining completions report nothing.
                if (pending.decrementAndGet() == 0 && !failed.get() && callback != null) callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                // compareAndSet lets only the first error reach the caller, however many children
                // fail.
                if (failed.compareAndSet(false, true) && callback != null) callback.onError(errorCode, message);
            }
        };
        for (SvgElement child : elements) child.loadResources(part);
        // href is preferred, and xlink:href is used only when href is absent.
        String href = attributes.containsKey("href") ? attributes.get("href") : attributes.get("xlink:href");
        // A non-image element, an image without an href, or a missing handler counts as done
        // without a fetch, so image stays null and draw skips it.
        if (!"image".equals(name) || href == null || resourceHandler == null) {
            part.onCompleted(null);
            return;
        }
        resourceHandler.fetchResourcePath(name, href, new Callback<String>() {
            @Override
            public void onCompleted(String path) {
                // BitmapFactory.decodeFile gives null for a file it cannot decode, which leaves
                // the image undrawn.
                image = BitmapFactory.decodeFile(path);
                part.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                part.onError(errorCode, message);
            }
        });
    }

    public void draw(Canvas canvas) {
        // A missing stroke or fill attribute is treated as "none", so paint returns null and that
        // pass is skipped. An element with neither attribute draws nothing.
        Paint stroke = paint(Paint.Style.STROKE, attributes.containsKey("stroke") ? attributes.get("stroke") : "none");
        Paint fill = paint(Paint.Style.FILL, attributes.containsKey("fill") ? attributes.get("fill") : "none");
        switch (name) {
            case "line":
                if (stroke != null) canvas.drawLine(num("x1"), num("y1"), num("x2"), num("y2"), stroke);
                break;
            case "rect":
                // The right and bottom edges are offsets from x and y. For example, x=10 and
                // width=30 span 10 to 40.
                RectF rect = new RectF(num("x"), num("y"), num("x") + num("width"), num("y") + num("height"));
                // Fill is drawn before stroke so the outline stays on top.
                if (fill != null) canvas.drawRect(rect, fill);
                if (stroke != null) canvas.drawRect(rect, stroke);
                break;
            case "circle":
            case "ellipse":
                // A circle uses r for both radii. For example, cx=50 and r=10 give an oval from 40
                // to 60.
                float rx = "circle".equals(name) ? num("r") : num("rx");
                float ry = "circle".equals(name) ? num("r") : num("ry");
                RectF oval = new RectF(num("cx") - rx, num("cy") - ry, num("cx") + rx, num("cy") + ry);
                if (fill != null) canvas.drawOval(oval, fill);
                if (stroke != null) canvas.drawOval(oval, stroke);
                break;
            case "polyline":
            case "polygon":
            case "path":
                Path path = toPath();
                if (fill != null) canvas.drawPath(path, fill);
                if (stroke != null) canvas.drawPath(path, stroke);
                break;
            case "image":
                if (image != null) {
                    canvas.drawBitmap(image, null, new RectF(num("x"), num("y"), num("x") + num("width"), num("y") + num("height")), null);
                }
                break;
            // Only this branch draws children, so children of the shape elements above are never
            // drawn.
            default:
                for (SvgElement child : elements) child.draw(canvas);
        }
    }

    /** The points of a polyline/polygon, or the moveto/lineto segments of a path. */
    private Path toPath() {
        Path path = new Path();
        String data = "path".equals(name) ? attributes.get("d") : attributes.get("points");
        if (data == null) return path;
        // Command letters are padded with spaces and commas become spaces, so "M10,20L30,40"
        // splits into M, 10, 20, L, 30, 40.
        String[] tokens = data.replaceAll("([MmLlZz])", " $1 ").replace(',', ' ').trim().split("\\s+");
        boolean move = true;
        boolean relative = false;
        float cx = 0, cy = 0, sx = 0, sy = 0;
        for (int i = 0; i < tokens.length; i++) {
            String t = tokens[i];
            // An empty token occurs only when the data is empty or blank.
            if (t.isEmpty()) continue;
            if ("M".equalsIgnoreCase(t)) {
                move = true;
                relative = "m".equals(t);
            } else if ("L".equalsIgnoreCase(t)) {
                move = false;
                relative = "l".equals(t);
            } else if ("Z".equalsIgnoreCase(t)) {
                // After a close, the current point returns to the subpath start, so following
                // relative coordinates are measured from it.
                path.close();
                cx = sx;
                cy = sy;
            } else if (i + 1 < tokens.length) {
                float x = Float.parseFloat(t);
                float y = Float.parseFloat(tokens[++i]);
                // Relative values are added to the current point. In "m 5 5 10 0", the second pair
                // becomes lineTo(15, 5).
                if (relative) {
                    x += cx;
                    y += cy;
                }
                if (move) {
                    path.moveTo(x, y);
                    sx = x;
                    sy = y;
                } else path.lineTo(x, y);
                cx = x;
                cy = y;
                // Clearing move makes further pairs after an M into line segments. A points list,
                // which has no command letters, moves to its first point and draws lines through
                // the rest.
                move = false;
            }
        }
        // A polygon is closed back to its first point, while a polyline stays open.
        if ("polygon".equals(name)) path.close();
        return path;
    }

    private Paint paint(Paint.Style style, String color) {
        // A null return tells draw to skip this pass.
        if (color == null || "none".equals(color)) return null;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        try {
            // An unparseable colour falls back to black instead of leaving the element undrawn.
            paint.setColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            paint.setColor(Color.BLACK);
        }
        if (style == Paint.Style.STROKE) {
            // The width defaults to 1, and num strips "px", so "2px" gives 2.
            paint.setStrokeWidth(attributes.containsKey("stroke-width") ? num("stroke-width") : 1);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        return paint;
    }

    private float num(String key) {
        String value = attributes.get(key);
        // A missing or unparseable value counts as 0.
        if (value == null) return 0;
        try {
            return Float.parseFloat(value.replace("px", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
