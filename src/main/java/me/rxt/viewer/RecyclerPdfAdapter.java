package me.rxt.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One row per page of a PDF, each page rendered into a bitmap shown in an ImageView. There are no
 * rows until load is called.
 */
public class RecyclerPdfAdapter extends RecyclerView.Adapter<RecyclerPdfAdapter.ViewHolder> {
    private static final String TAG = RecyclerPdfAdapter.class.getSimpleName();

    private final Context mContext;
    private PdfRenderer mRenderer;

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    public RecyclerPdfAdapter(Context context) {
        mContext = context;
    }

    /**
     * Opens the PDF at a file: or content: URI; a PDF that cannot be opened gives no rows.
     */
    public void load(Uri uri) {
        try {
            ParcelFileDescriptor fd = mContext.getContentResolver().openFileDescriptor(uri, "r");
            mRenderer = new PdfRenderer(fd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (mRenderer == null) ? 0 : mRenderer.getPageCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only one page may be open at a time, so each is closed once rendered.
        PdfRenderer.Page page = mRenderer.openPage(position);
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        holder.imageView.setImageBitmap(bitmap);
    }
}
