/*
 * Feeds a RecyclerView with cards of three kinds: picture, action and spacer. Each CardInfo
 * subclass sets its viewType tag in its constructor. getItemViewType returns that tag, and
 * onCreateViewHolder uses it to inflate the matching ViewHolder. onBindViewHolder then passes the
 * CardInfo to that holder's update, which casts it back to its own subclass and fills the views.
 * The adapter keeps the caller's list reference, so it sees later changes to that list, but it
 * does not call notify methods itself.
 */
package me.rxt.axwearsimplefiler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    private static final String TAG = RecyclerAdapter.class.getSimpleName();

    /**
     * Base card whose viewType selects the holder in onCreateViewHolder. The field defaults to 0,
     * which is VIEW_TYPE_PICTURE, unless a subclass constructor sets it.
     */
    public static class CardInfo {
        public static final int VIEW_TYPE_PICTURE = 0;
        public static final int VIEW_TYPE_ACTION = 2;
        public static final int VIEW_TYPE_EMPTY = -1;
        protected int viewType;
    }

    public static class CardInfoEmpty extends CardInfo {

        /**
         * The initial 200 is always overwritten by the only constructor. The value reaches
         * setMinimumHeight, which takes pixels.
         */
        protected int height = 200;

        public CardInfoEmpty(int height) {
            viewType = VIEW_TYPE_EMPTY;
            this.height = height;
        }

        public int getHeight() { return height; }

    }

    /**
     * Card with a main text, a sub text and an icon. The click listener is attached to the icon
     * view only, not to the whole card.
     */
    public static class CardInfoAction extends CardInfo {

        private final String mainText;
        private final String subText;
        private final int id_icon;
        private final View.OnClickListener listener;

        public CardInfoAction(
                String mainText, String subText, int id_icon,
                View.OnClickListener listener) {

            viewType = VIEW_TYPE_ACTION;
            this.mainText = mainText;
            this.subText = subText;
            this.id_icon = id_icon;
            this.listener = listener;
        }

        public String getMainText() { return mainText;}
        public String getSubText() {return subText;}
        public int getIconId() {return id_icon;}
        public View.OnClickListener getOnClickListener() {return listener;}
    }

    public static class CardInfoPicture extends CardInfo {

        private final String title;
        private final String content;
        private final int id_picture;
        private final int id_icon;

        public CardInfoPicture(String title, String content, int id_picture, int id_icon) {
            viewType = VIEW_TYPE_PICTURE;
            this.title = title;
            this.content = content;
            this.id_picture = id_picture;
            this.id_icon = id_icon;
        }

        public String getTitle() { return title;}
        public String getContent() {return content;}
        public int getPictureId() {return id_picture;}
        public int getIconId() {return id_icon;}

    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        protected int backgroundColor = -1;

        protected ViewHolder(View v) {
            super(v);
        }

        /**
         * Each subclass casts info to its own CardInfo subclass. A card whose viewType does not
         * match its class throws ClassCastException here.
         */
        public abstract void update(CardInfo info);
    }

    public static class PictureViewHolder extends ViewHolder {

        static final String TAG = PictureViewHolder.class.getSimpleName();

        protected ImageView vPicture;
        protected ImageView vIcon;
        protected TextView vTitle;
        protected TextView vContent;

        public static PictureViewHolder getInstance(ViewGroup parent) {
            final Context context = parent.getContext();
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.card_picture, parent, false);
            return new PictureViewHolder(v);
        }

        private PictureViewHolder(View v) {
            super(v);
            vIcon = (ImageView) v.findViewById(R.id.icon);
            vPicture = (ImageView) v.findViewById(R.id.picture);
            vTitle = (TextView) v.findViewById(R.id.title);
            vContent = (TextView) v.findViewById(R.id.content);
        }

        @Override
        public void update(CardInfo info) {

            CardInfoPicture cardinfo = (CardInfoPicture) info;

            if (vIcon != null) {
                int id_icon = cardinfo.getIconId();
                // Resource ids of 0 or below mean no icon. INVISIBLE keeps the icon's space in the
                // layout, while the picture below uses GONE and gives up its space.
                if (id_icon > 0) {
                    vIcon.setImageResource(id_icon);
                    vIcon.setVisibility(View.VISIBLE);
                } else {
                    vIcon.setVisibility(View.INVISIBLE);
                }
            }
            if (vPicture != null) {
                int id_picture = cardinfo.getPictureId();
                if (id_picture > 0) {
                    vPicture.setImageResource(id_picture);
                    vPicture.setVisibility(View.VISIBLE);
                } else {
                    vPicture.setVisibility(View.GONE);
                }
            }
            if (vTitle != null) {
                String s = cardinfo.getTitle();
                // Holders are recycled, so a null title leaves the text from whichever card was
                // bound to this holder before.
                if (s != null) {
                    vTitle.setText(s);
                }
            }
            if (vContent != null) {
                String s = cardinfo.getContent();
                if (s != null) {
                    vContent.setText(s);
                }
            }
        }
    }

    public static class ActionViewHolder extends ViewHolder {

        static final String TAG = ActionViewHolder.class.getSimpleName();

        protected ImageView vIcon;
        protected TextView vMainText;
        protected TextView vSubText;

        public static ActionViewHolder getInstance(ViewGroup parent) {
            final Context context = parent.getContext();
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.card_action, parent, false);
            return new ActionViewHolder(v);
        }

        private ActionViewHolder(View v) {
            super(v);
            vIcon = (ImageView) v.findViewById(R.id.icon);
            vMainText = (TextView) v.findViewById(R.id.mainText);
            vSubText = (TextView) v.findViewById(R.id.subText);
        }

        @Override
        public void update(CardInfo info) {

            // The cast and any view error are caught here, so a wrong card type leaves the views
            // as they were.
            try {
                CardInfoAction cardinfo = (CardInfoAction) info;

                if (vIcon != null) {
                    int id_icon = cardinfo.getIconId();
                    // Unlike PictureViewHolder, an id of 0 or below neither hides the icon nor
                    // clears the image or listener set by an earlier bind.
                    if (id_icon > 0) {
                        vIcon.setImageResource(id_icon);
                    }
                    View.OnClickListener l = cardinfo.getOnClickListener();
                    if (l != null) {
                        vIcon.setOnClickListener(l);
                    }
                }
                if (vMainText != null) {
                    String s = cardinfo.getMainText();
                    if (s != null) {
                        vMainText.setText(s);
                    }
                }
                if (vSubText != null) {
                    String s = cardinfo.getSubText();
                    if (s != null) {
                        vSubText.setText(s);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static class EmptyViewHolder extends ViewHolder {

        static final String TAG = EmptyViewHolder.class.getSimpleName();

        protected View vView;

        public static EmptyViewHolder getInstance(ViewGroup parent) {
            final Context context = parent.getContext();
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.card_empty, parent, false);
            return new EmptyViewHolder(v);
        }

        private EmptyViewHolder(View v) {
            super(v);
            vView = v.findViewById(R.id.view);
        }

        @Override
        public void update(CardInfo info) {
            if (vView != null) {

                // The cast happens only when the layout has a view with id R.id.view, e.g.
                // CardInfoEmpty(200) gives that view a minimum height of 200 px.
                CardInfoEmpty cardinfo = (CardInfoEmpty) info;

                int height = cardinfo.getHeight();
                vView.setMinimumHeight(height);

            }
        }
    }

    /**
     * Used directly by position, so its order is the display order and its size is the item count.
     */
    private final List<CardInfo> mCardInfoList;

    public RecyclerAdapter(List<CardInfo> infoList) {
        mCardInfoList = infoList;
    }

    @Override
    public int getItemCount() {
        return mCardInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        CardInfo info = mCardInfoList.get(position);
        return info.viewType;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        try {
            CardInfo info = mCardInfoList.get(i);
            holder.update(info);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // A viewType of 0 gives a picture holder and 2 gives an action holder. Every other value,
        // including VIEW_TYPE_EMPTY (-1), gives an EmptyViewHolder.
        return (viewType == CardInfo.VIEW_TYPE_PICTURE) ? PictureViewHolder.getInstance(viewGroup) :
                ( (viewType == CardInfo.VIEW_TYPE_ACTION) ? ActionViewHolder.getInstance(viewGroup) :
                        EmptyViewHolder.getInstance(viewGroup) );
    }

}
