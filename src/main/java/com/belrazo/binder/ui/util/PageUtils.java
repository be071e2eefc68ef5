package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.core.data.BinderData;
import com.belrazo.binder.core.util.JsonUtils;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Page;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.ui.annotation.pageview.shape.svg.SvgResourceHandler;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.app.ImageCacheKeys;
import com.belrazo.binder.ui.common.ThumbnailConfig;
import com.belrazo.binder.ui.files.FileViewAdapter;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import annotation.svg.core.SvgElement;
import annotation.svg.core.parser.SvgParser;

/**
 * Static helpers that sort pages by their numeric page type and render, load and describe their
 * previews. Type 0 is the whiteboard type and type 90 the location type.
 */
public class PageUtils {

    private static final String TAG = "i";

    /**
     * @param page the page to copy location
     */
    public static void copyLocationAddress(Page page) {
        // A null page does nothing: nothing is copied and no toast is shown.
        if (page == null) {
            return;
        }
        String text = getLocationAddress(page);
        // Only a location page whose geo_location tag holds an address gets this far. Otherwise
        // the clipboard is left alone and no toast is shown.
        if (text == null) {
            return;
        }
        ClipboardHelper.copyText(AppContext.getContext(), text);
        FragmentLauncher.showToast(AppContext.getContext(), R.string.Copied_Successfully);
    }

    /**
     * render the page content as a bitmap
     *
     * @param fileViewAdapter the file view adapter
     * @param page            the page
     * @param showAnnotation  flag means whether show annotation on the page
     * @return The rendered bitmap
     */
    public static Bitmap renderPageBitmap(FileViewAdapter fileViewAdapter, Page page, boolean showAnnotation) {
        // Returns null when either argument is null, when a non-whiteboard page has no content
        // path or no preview content, or when any drawing step throws.
        Bitmap bitmap = null;
        if (fileViewAdapter == null || page == null) {
            return bitmap;
        }
        // A whiteboard has no content file, so a blank white bitmap of the page size serves as its
        // background. A zero or negative page size makes createBitmap throw, and the catch turns
        // that into a null result.
        if (page.getPageType() == 0) {
            try {
                bitmap = Bitmap.createBitmap((int) page.getWidth(), (int) page.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);

                drawAnnotations(bitmap, fileViewAdapter, page, showAnnotation);
            } catch (Throwable e) {
                Log.e(TAG, "Error when draw image.{}", e);
                return null;
            }
        } else {
            String content_path = page.getContentPath();
            // just return if the bitmap not ready yet
            if (TextUtils.isEmpty(content_path) || !hasPreviewContent(page)) {
                return bitmap;
            }
            try {
                // The stored content is decoded against the page's own width and height, so the
                // annotations drawn next line up with the page coordinates.
                bitmap = BitmapUtils.decodeBitmap(content_path,
                        (int) page.getWidth(), (int) page.getHeight(), true);

                drawAnnotations(bitmap, fileViewAdapter, page, showAnnotation);
            } catch (Throwable e) {
                Log.e(TAG, "Error when draw image.{}", e);
                return null;
            }
        }
        return bitmap;
    }

    /**
     * load the page preview image to the target ImageView with a default placeholder drawable.
     *
     * @param page      the page to load preview image
     * @param into_view the image view to contain the preview image
     */
    public static void loadPageImage(Page page, ImageView into_view) {
        loadPageImageInto(page, into_view, createPagePlaceholder(page));
    }

    /**
     * load the page preview image to the target ImageView with a specified placeholder drawable.
     *
     * @param page        the page to load preview image
     * @param into_view   the image view to contain the preview image
     * @param placeholder the placeholder drawable
     */
    public static void loadPageImageInto(Page page, final ImageView into_view, Drawable placeholder) {
        if (page == null || into_view == null) {
            return;
        }
        // The key joins object id, page id and revision. A new revision of the same page gives a
        // new key and forces a reload. The format always yields at least two slashes, so the key
        // is never empty.
        final String key = String.format("%s/%s/%s", page.getObjectId(), page.getId(), page.getRevision());
        final int glide_image_view_tag = R.id.glide_image_view_tag;
        String current_key = (String) into_view.getTag(glide_image_view_tag);
        // When the view is already bound to this exact page revision, the placeholder is not reset
        // and no second fetch starts.
        if (!TextUtils.isEmpty(current_key) && !TextUtils.isEmpty(key) && TextUtils.equals(current_key, key)) {
            return;
        }

        // The tag is set before the fetch starts so the callback can tell whether the view was
        // rebound to another page meanwhile.
        into_view.setTag(glide_image_view_tag, key);
        into_view.setImageDrawable(placeholder);
        page.fetchPreview(new Entity.CompletionCallback() {
            @Override
            public void onCompleted(String s, String s1) {
                if (into_view != null) {
                    String current_key = (String) into_view.getTag(glide_image_view_tag);
                    // Views can be recycled while the fetch runs. An image is drawn only if the
                    // view still carries this key, so an old page never lands in a reused view.
                    if (TextUtils.equals(key, current_key)) {
                        RequestBuilder<Drawable> request = Glide.with(AppContext.getContext())
                                .asDrawable()
                                .load(s1);
                        request = request.apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                        // The page signature is part of Glide's cache key, so cached images of one
                        // page are not served for another.
                        request.apply(RequestOptions.signatureOf(ImageCacheKeys.forPage(page)).centerCrop().placeholder(placeholder)
                                        .centerCrop())
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(into_view);
                    }
                }
            }

            // Progress and errors are ignored. On error the view keeps the placeholder set above.
            @Override
            public void onProgress(String uniqueId, long written, long totalSize) {
            }

            @Override
            public void onError(String uniqueId, int errorCode, String msg) {
            }
        });
    }

    /**
     * @param page the page to check location address
     * @return true means contain location address, otherwise false
     */
    public static boolean hasLocationAddress(Page page) {
        // False for a null page, a non-location page, missing tags, unparsable geo_location JSON,
        // or an empty address.
        String address = getLocationAddress(page);
        return !TextUtils.isEmpty(address);
    }

    /**
     * @param page the page to check
     * @return true means this page contain multiple pages, otherwise false
     */
    public static boolean hasMultiplePages(Page page) {
        // The page and its file must both be non-null, or this throws.
        return (page.getFile().getPageCount() > 1);

    }

    /**
     * check this page support for preview
     *
     * @param page the page to check supported for preview
     * @return true means can preview
     */
    public static boolean canPreview(Page page) {
        if (page == null) {
            return false;
        }
        boolean result = (page.getPageType() == 70 ||
                (page.getPageType() == 40) ||
                (page.getPageType() == 60) ||
                (page.getPageType() == 20) ||
                (page.getPageType() == 30) ||
                (page.getPageType() == 80) ||
                (page.getPageType() == 90));
        if (page.isRestricted()) {
            result = true;
        }
        return !result;
    }

    /**
     * @param page the page to check viewable type
     * @return true means viewable type
     */
    public static boolean isViewableType(Page page) {
        if (page == null) {
            return false;
        }
        // Null is not viewable. Any type not listed, including unknown ones, is not viewable.
        return (page.getPageType() == 10
                || page.getPageType() == 30
                || page.getPageType() == 70
                || page.getPageType() == 20
                || page.getPageType() == 50
                || page.getPageType() == 0
        );
    }

    /**
     * @param pages the list of page to check viewable type
     * @return true means all the pages are viewable type
     */
    public static boolean allViewableTypes(List<Page> pages) {
        // A null or empty list counts as not viewable. So a file without pages makes
        // BinderItemUtils.allItemsViewable return false.
        if (pages == null || pages.size() == 0) {
            return false;
        }
        for (Page page : pages) {
            if (!isViewableType(page)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param page the page to check
     * @return true means this page support for share, otherwise false
     */
    public static boolean canShare(Page page) {
        // The page must be non-null, or this throws.
        boolean result;
        // always return true for whiteboard type
        if (page.getPageType() == 0) {
            return true;
        }
        // A whiteboard has already returned true, even when sharing is off or the page is
        // restricted. Every other type needs sharing enabled, must not be in the list below and
        // must not be restricted.
        if (page.isShareEnabled()) {
            result = !(page.getPageType() == 60 ||
                    page.getPageType() == 20 ||
                    page.getPageType() == 70 ||
                    page.getPageType() == 30 ||
                    page.getPageType() == 40 ||
                    page.getPageType() == 90 ||
                    page.getPageType() == 999 ||
                    page.getPageType() == 1 ||
                    page.getPageType() == 80);
            if (page.isRestricted()) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * @param page the page to check
     * @return true means the content of this page render finished
     */
    public static boolean isReady(Page page) {
        // The page must be non-null, or this throws.
        return page.isRenderFinished();
    }

    /**
     * @param width  the placeholder image width
     * @param height the placeholder image height
     * @return result placeholder before real image downloaded
     */
    public static Drawable createSizedPlaceholder(int width, int height) {
        // A zero in either dimension gives no placeholder at all. Negative sizes are passed on
        // unchanged.
        if (width == 0 || height == 0)
            return null;

        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicWidth(width);
        shapeDrawable.setIntrinsicHeight(height);
        // The dark mode check applies only from Android 10 (API 29). Earlier versions always get a
        // white placeholder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && UiUtils.isDarkMode(AppContext.getContext())) {
            shapeDrawable.getPaint().setColor(Color.BLACK);
        } else {
            shapeDrawable.getPaint().setColor(Color.WHITE);
        }
        return shapeDrawable;
    }

    /**
     * @param page the page to create page placeholder
     * @return result placeholder before real image downloaded
     */
    public static Drawable createPagePlaceholder(Page page) {
        if (page == null) {
            return null;
        }
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        // An empty Rect sets zero padding on all sides, so the placeholder's size is exactly its
        // intrinsic size.
        shapeDrawable.setPadding(new Rect());

        int width = (int) page.getWidth();
        int height = (int) page.getHeight();
        // A page that has no size yet falls back to the thumbnail box on each axis on its own.
        if (width <= 0)
            width = ThumbnailConfig.MAX_SIZE[0];
        if (height <= 0)
            height = ThumbnailConfig.MAX_SIZE[1];
        if (height > 0 && width > 0) {
            // Pages that reach the box edge on either axis are scaled to fit the box while keeping
            // their aspect ratio. Smaller pages keep their own size.
            if (height >= ThumbnailConfig.MAX_SIZE[1] || width >= ThumbnailConfig.MAX_SIZE[0]) {
                // The ratios are compared by cross-multiplying, so only shapes taller than the box
                // take the height-limited branch.
                if (height * ThumbnailConfig.MAX_SIZE[0] > ThumbnailConfig.MAX_SIZE[1] * width) {
                    // Multiplying before dividing keeps precision. With a box height of 600, a
                    // 500x2000 page becomes 150x600.
                    shapeDrawable.setIntrinsicWidth(ThumbnailConfig.MAX_SIZE[1] * width / height);
                    shapeDrawable.setIntrinsicHeight(ThumbnailConfig.MAX_SIZE[1]);
                } else {
                    shapeDrawable.setIntrinsicWidth(ThumbnailConfig.MAX_SIZE[0]);
                    // With a box width of 300, a 1000x1500 page becomes 300x450.
                    shapeDrawable.setIntrinsicHeight(ThumbnailConfig.MAX_SIZE[0] * height / width);
                }
            } else {
                shapeDrawable.setIntrinsicWidth(width);
                shapeDrawable.setIntrinsicHeight(height);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && UiUtils.isDarkMode(AppContext.getContext())) {
            shapeDrawable.getPaint().setColor(Color.BLACK);
        } else {
            shapeDrawable.getPaint().setColor(Color.WHITE);
        }
        return shapeDrawable;
    }

    /**
     * draw all the page annotation on the page bitmap
     *
     * @param imageBitmap     the view will draw the page bitmap and annotations
     * @param fileViewAdapter the file view adapter to fetch the page annotations
     * @param page            the page to draw
     * @param showAnnotation  flag means whether show annotation on the page
     */
    private static void drawAnnotations(Bitmap imageBitmap, FileViewAdapter fileViewAdapter, Page page, boolean showAnnotation) {
        if (imageBitmap == null) {
            return;
        }

        if (page == null || fileViewAdapter == null) {
            return;
        }

        // The canvas draws straight into the given bitmap, so renderPageBitmap returns a bitmap
        // that already carries the annotations.
        Canvas canvas = new Canvas(imageBitmap);
        // Annotations are drawn only for annotatable types and only when asked. Otherwise the
        // bitmap keeps just the page content.
        if (isAnnotatable(page) && showAnnotation) {
            List<Page2> annotations = fileViewAdapter.getAnnotations(page);
            if (annotations != null) {
                for (Page2 annotation : annotations) {
                    drawAnnotation(canvas, annotation);
                }
            }
        }

        long rotation = page.getRotation() % 360;
        if (rotation != 0) {
            canvas.rotate(rotation);
        }
    }

    /**
     * draw a page annotation on the page bitmap
     *
     * @param canvas     the canvas to draw
     * @param annotation the annotation to draw
     */
    private static void drawAnnotation(Canvas canvas, final Page2 annotation) {
        if (annotation == null) {
            return;
        }
        try {
            SvgParser parser = new SvgParser();
            for (SvgElement elem : parser.parse(annotation.getSvgContent()).getElements()) {
                // Resource lookups from each element are passed to the annotation's own
                // fetchResource, and its result or error goes back unchanged.
                elem.setResourceHandler(new SvgResourceHandler() {
                    @Override
                    public boolean isEnabled(String name) {
                        return true;
                    }

                    @Override
                    public void onActionAdded(String id, String name, int type, List<String> sources, List<String> options, Callback<Void> callback) {
                    }

                    @Override
                    public void onActionUpdated(String id, String name, int type, List<String> sources, List<String> options, Callback<Void> callback) {
                    }

                    @Override
                    public void onActionRemoved(String id, int flag, Callback<Void> callback) {
                    }

                    @Override
                    public void fetchResourcePath(String name, String path, final Callback<String> callback) {
                        annotation.fetchResource(path, new Callback<String>() {
                            @Override
                            public void onCompleted(String result) {
                                callback.onCompleted(result);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "fetchResourcePath: onError() called with: errorCode = {}, message = {}", errorCode, message);
                                callback.onError(errorCode, message);
                            }
                        });
                    }
                });
                elem.setAnnotationId(annotation.getId());

                elem.loadResources(new Callback<Void>() {
                    @Override
                    public void onCompleted(Void object) {
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });

                elem.draw(canvas);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param page the page to check type
     * @return the localized page type name
     */
    public static String getPageTypeName(Page page) {
        // Null and unlisted types both give an empty string, which getDisplayName treats as no
        // name.
        if (page == null) {
            return "";
        }
        String name = "";
        if (page.getPageType() == 60) {
            name = AppContext.getString(R.string.Web_Page);
        } else if (page.getPageType() == 0) {
            name = AppContext.getString(R.string.Whiteboard);
        } else if (page.getPageType() == 20) {
            name = AppContext.getString(R.string.Note);
        } else if (page.getPageType() == 10) {
            name = AppContext.getString(R.string.Image_File);
        } else if (page.getPageType() == 30) {
            name = AppContext.getString(R.string.Video_File);
        } else if (page.getPageType() == 50) {
            name = AppContext.getString(R.string.PDF_File);
        } else if (page.getPageType() == 70) {
            name = AppContext.getString(R.string.Clip_File);
        } else if (page.getPageType() == 90) {
            name = AppContext.getString(R.string.Location);
        }
        return name;
    }

    /**
     * @param page the page to get location address
     * @return the location address if has
     */
    public static String getLocationAddress(Page page) {
        // Stays null unless the page is a location page whose geo_location tag is JSON holding an
        // "address" value.
        String address = null;
        if (page != null && page.getPageType() == 90) {
            Map<String, String> tags = page.getPageTags();
            if (tags == null) {
                Log.e(TAG, "page.getPageTags() null ");
                return address;
            }

            String geoLocation = tags.get("geo_location");
            if (TextUtils.isEmpty(geoLocation)) {
                Log.e(TAG, "getLocation() geoLocation null ");
                return address;
            }
            Map<String, Object> map = JsonUtils.toMap(geoLocation);
            if (map == null) {
                Log.e(TAG, "getLocation() map null ");
                return address;
            }
            // The cast throws if the "address" value in the JSON is not a string.
            address = (String) map.get("address");
        }
        return address;
    }

    /**
     * @param item    the binder item
     * @param context the context
     * @return the location text
     */
    public static String getLocationText(BinderData.Item item, Context context) {
        // item.tags must be non-null. A missing or empty address falls back to the bracketed
        // localized "Location" label, so the result is never empty.
        String geoLocation = item.tags.get("geo_location");
        String address = null;
        if (geoLocation != null) {
            final Map<String, Object> map = JsonUtils.toMap(geoLocation);
            if (map != null) {
                address = (String) map.get("address");
            }
        }
        if (TextUtils.isEmpty(address)) {
            address = "[" + context.getString(R.string.Location) + "]";
        }
        return address;
    }

    /**
     * @param entity the entity
     * @return the entity display name
     */
    public static String getDisplayName(Entity entity) {
        if (entity == null) {
            return null;
        }

        String name = null;
        if (entity instanceof Page) {
            Page page = (Page) entity;
            // The file name comes before the page's own name. When both are empty, the type name
            // is used, which may itself be empty.
            File2 file = page.getFile();
            if (file != null) {
                name = file.getName();
            } else {
                name = page.getName();
            }
            if (TextUtils.isEmpty(name)) {
                name = PageUtils.getPageTypeName(page);
            }
        } else if (entity instanceof File2) {
            File2 file = (File2) entity;
            name = file.getName();
            if (TextUtils.isEmpty(name)) {
                name = PageUtils.getPageTypeName(file.getPage());
            }
        }

        return name;
    }

    /**
     * @param page the page to check type
     * @return the page type key
     */
    public static String getPageTypeKey(Page page) {
        // Null pages and unlisted types both give "UNKNOWN".
        String type = "UNKNOWN";
        if (page != null) {
            if (page.getPageType() == 60) {
                type = "URL";
            } else if (page.getPageType() == 0) {
                type = "WHITEBOARD";
            } else if (page.getPageType() == 20) {
                type = "WEB";
            } else if (page.getPageType() == 10) {
                type = "IMAGE";
            } else if (page.getPageType() == 30) {
                type = "VIDEO";
            } else if (page.getPageType() == 50) {
                type = "PDF";
            } else if (page.getPageType() == 70) {
                type = "NOTE";
            } else if (page.getPageType() == 90) {
                type = "GEO";
            } else if (page.getPageType() == 40) {
                type = "AUDIO";
            }
        }
        return type;
    }

    /**
     * @param fileViewAdapter the file view adapter
     * @param page            the page to check
     * @return true means has annotation on this page in the file view adapter.
     */
    public static boolean hasAnnotations(FileViewAdapter fileViewAdapter, Page page) {
        if (fileViewAdapter != null && page != null) {
            return fileViewAdapter.getAnnotations(page).size() > 0;
        } else {
            return false;
        }
    }

    /**
     * @param fileViewAdapter the file view adapter
     * @param pages           the pages to check
     * @return true means any page contain annotation on this page in the file view adapter.
     */
    public static boolean anyHasAnnotations(FileViewAdapter fileViewAdapter, List<Page> pages) {
        if (fileViewAdapter != null && pages != null) {
            // Stops at the first page that has annotations. Null entries count as having none.
            for (int i = 0; i < pages.size(); i++) {
                Page page = pages.get(i);
                if (hasAnnotations(fileViewAdapter, page)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @param page the page to check
     * @return true means the page support editable, otherwise false
     */
    public static boolean isEditable(Page page) {
        boolean result;
        if (page == null) {
            return false;
        }
        if (page.getPageType() == 20) {

            String name = page.getOriginalName();
            if (name != null && (name.endsWith(".eml") || name.endsWith(".html"))) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = (page.getPageType() == 70) ||
                    (page.getPageType() == 60) ||
                    (page.getPageType() == 40) ||
                    (page.getPageType() == 30) ||
                    (page.getPageType() == 90) ||
                    (page.getPageType() == 80);
        }
        return !result;
    }

    /**
     * @param page the page to check
     * @return true means the page is url type, otherwise false
     */
    public static boolean isUrlPage(Page page) {
        boolean isUrlType = false;
        if (page == null) {
            return false;
        }
        if (page.getPageType() == 60) {
            isUrlType = true;
        }
        return isUrlType;
    }

    /**
     * @param page the page to check
     * @return true means the page support annotatable, otherwise false
     */
    public static boolean isAnnotatable(Page page) {
        if (page == null) {
            return false;
        }
        // drawAnnotations draws annotations only for these types.
        return (page.getPageType() == 0
                || page.getPageType() == 50
                || page.getPageType() == 10);
    }

    /**
     * @param page the page to check
     * @return true means the page is just a page, otherwise false
     */
    public static boolean isFilePage(Page page) {
        boolean result;
        if (page == null) {
            return false;
        }
        // Negative list: every type not listed, including unknown ones, counts as a file page.
        result = (page.getPageType() == 70) ||
                (page.getPageType() == 60) ||
                (page.getPageType() == 20) ||
                (page.getPageType() == 30) ||
                (page.getPageType() == 90) ||
                (page.getPageType() == 40) ||
                (page.getPageType() == 80);
        return !result;
    }

    /**
     * @param page the page to check
     * @return the favorite flag of the page
     */
    public static boolean isFavorite(Page page) {
        // The page must be non-null, or this throws.
        return page.isFavorite();
    }

    /**
     * @param page the page to check whether has preview content
     * @return true means has preview content
     */
    public static boolean hasPreviewContent(Page page) {
        // un-recognized page types are treated as having preview content
        if (page == null) {
            return false;
        }
        if (page.getPageType() == 0) {
            return true;
        } else if (page.getPageType() == 50 || page.getPageType() == 10) {
            return !org.apache.commons.lang3.StringUtils.isEmpty(page.getContentPath());
        } else if (page.getPageType() == 90 || page.getPageType() == 80) {
            return true;
        } else if (page.getPageType() == 20 ||
                page.getPageType() == 30 ||
                page.getPageType() == 40 ||
                page.getPageType() == 70) {
            // For these types the preview is the page's text, so null or empty text means there is
            // nothing to show.
            String content = page.getContentText();
            return content != null && !content.isEmpty();
        } else {
            return true;
        }
    }

    /**
     * return true if the item is a standalone note
     *
     * @param entity the page or file to check
     * @return true if the item is a note that is not shared
     */
    public static boolean isStandaloneNote(Entity entity) {
        // A page without a file counts as not shared. A file without a page, and any other kind of
        // entity, is never a standalone note.
        boolean result = true;
        if (entity instanceof Page) {
            Page page = (Page) entity;
            boolean shared = false;
            File2 file = page.getFile();
            if (file != null) {
                shared = file.isShared();
            }
            if (page.getPageType() != 20 || shared) {
                result = false;
            }
            return result;
        }
        if (entity instanceof File2) {
            File2 file = (File2) entity;
            boolean shared = file.isShared();
            Page page = file.getPage();
            if (page != null) {
                if (page.getPageType() != 20 || shared) {
                    result = false;
                }
            } else {
                result = false;
            }
            return result;
        }

        return false;
    }
}
