/*
 * Lays out photo or view cells in a grid of equal-width rows inside a vertical LinearLayout. Each
 * add call places one cell, and a row goes on screen only once it is full or the last item
 * arrives. init must run first: it builds the cell, image and caption params and the container
 * that every add method and the click handler use. The index field carries the current column
 * across calls, and the last row is padded with invisible cells so its cells keep the same width.
 * Tapping a photo either reports its grid position to a PhotoWallListener or, with none set, shows
 * the picture in a dialog.
 */
package com.melsanor.lib.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsanor.lib.ui.R;
import com.melsanor.lib.util.ImageManager;

public class PhotoWall extends FrameLayout {

    private Context context;
    /**
     * Column of the next cell in the row being built, from 0 to rowsNumber; it is reset to 0 when
     * a row is committed or the wall is cleared.
     */
    private int index;
    private LinearLayout.LayoutParams horizontalParams;
    public PhotoWallListener photoListtener;
    private LinearLayout verticalLayout;
    private LinearLayout horizontalLayout;
    public int rowsNumber;//每行显示个数减一
    public int topMargin = 5;//上边距
    public int leftMargin = 5;//左边距
    /**
     * Static, so a positive value is shared by every PhotoWall and replaces the square cell height
     * at the next init; 0 or less keeps cells square.
     */
    public static int height;
    /**
     * One object shared by every image cell, so a change to it applies to all images laid out with
     * it.
     */
    private RelativeLayout.LayoutParams imageParams;
    private RelativeLayout.LayoutParams textParams;
    public int total;//总数

    public PhotoWall(Context context) {
        super(context);
        this.context = context;
    }

    public PhotoWall(Context context, AttributeSet attr){
        super(context, attr);
        this.context = context;
    }

    /**
     * Cell width is the screen width split evenly, e.g. 1080 px over 3 per row gives 360 px, and a
     * rowsNumber of 0 throws ArithmeticException here. The leftMargin and topMargin arguments go
     * only into the cell params; the public fields of the same names keep their values.
     */
    public void init(int total, int rowsNumber, int leftMargin, int topMargin) {
        int itemWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels/rowsNumber;
        int itemHeight = itemWidth;
        if(height>0) itemHeight = height;
        this.horizontalParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        horizontalParams.weight = 1.0f;
        horizontalParams.topMargin = topMargin;
        horizontalParams.leftMargin = leftMargin;
        this.total = total;
        this.rowsNumber = rowsNumber - 1;

        verticalLayout = new LinearLayout(context);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(verticalLayout);

        imageParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        textParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (photoListtener == null) {
                ImageView im = new ImageView(context);
                if (v.getTag() instanceof Bitmap) {
                    im.setImageBitmap((Bitmap) v.getTag());
                } else {
                    ImageManager.from(context, false).displayImage(im, v.getTag().toString(), R.drawable.defaultfeedimage);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(im);
                builder.setPositiveButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                builder.create();
                builder.show();
            } else {
                // the place of the photo on the wall: rows of rowsNumber + 1
                LinearLayout row = (LinearLayout) v.getParent();
                // Row index times row width plus column, e.g. 3 per row (rowsNumber 2), second
                // row, third cell gives 1 * 3 + 2 = 5; padding cells have no listener and never
                // reach here.
                photoListtener.onClick(v, verticalLayout.indexOfChild(row) * (rowsNumber + 1) + row.indexOfChild(v));
            }
        }
    };

    /**
     * i is the caller's zero-based position among total items and is used only to spot the last
     * one; a new row starts whenever index is 0.
     */
    public void addPhoto(String text, String thumbnail_picurl, String original_picurl, int i){
        if(index==0) {
            horizontalLayout = new LinearLayout(context);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        RelativeLayout imageView = getImageLayout(listener, text, thumbnail_picurl, original_picurl);
        horizontalLayout.addView(imageView);

        // Commit the row when it is full or this is the last item; the loop fills the remaining
        // rowsNumber - index columns with invisible placeholders. Example: total 7 at 3 per row,
        // items 0-5 fill two rows, item 6 lands at index 0 and is followed by 2 invisible cells.
        if(index==rowsNumber||(total-i)==1){
            for(int j=0; j<(rowsNumber-index); j++){
                RelativeLayout im = getImageLayout(null, "", "", "");
                im.setVisibility(INVISIBLE);
                horizontalLayout.addView(im);
            }
            verticalLayout.addView(horizontalLayout);
            index=0;
        }else{
            index++;
        }
    }

    public void addPhoto(Bitmap map, int i){
        if(index==0) {
            horizontalLayout = new LinearLayout(context);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        RelativeLayout imageView = getImageLayout(listener, map);
        horizontalLayout.addView(imageView);

        if(index==rowsNumber||(total-i)==1){
            for(int j=0; j<(rowsNumber-index); j++){
                RelativeLayout im = getImageLayout(null, "", "", "");
                im.setVisibility(INVISIBLE);
                horizontalLayout.addView(im);
            }
            verticalLayout.addView(horizontalLayout);
            index=0;
        }else{
            index++;
        }
    }

    /**
     * Cells from this method are tagged with i but get no click listener, so the wall listener is
     * never called for them.
     */
    public void addTextView(View view, int i) {
        if(index==0) {
            horizontalLayout = new LinearLayout(context);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        RelativeLayout l = getViewLayout(view);
        l.setTag(i);
        horizontalLayout.addView(l);

        if(index==rowsNumber||(total-i)==1){
            for(int j=0; j<(rowsNumber-index); j++){
                RelativeLayout im = getViewLayout(new TextView(context));
                im.setVisibility(INVISIBLE);
                horizontalLayout.addView(im);
            }
            verticalLayout.addView(horizontalLayout);
            index=0;
        }else{
            index++;
        }
    }

    /**
     * Clears only the rows and restarts at column 0, so the wall can be refilled without calling
     * init again, which would add a second container.
     */
    @Override
    public void removeAllViews() {
        verticalLayout.removeAllViews();
        index = 0;
    }

    private RelativeLayout getViewLayout(View view) {
        RelativeLayout imageLayout = new RelativeLayout(context);
        imageLayout.setLayoutParams(horizontalParams);
        imageLayout.setBackgroundResource(R.drawable.image_frame);
        imageLayout.addView(view);

        return imageLayout;
    }

    /**
     * With a null listener the cell is an empty placeholder; otherwise the Bitmap is drawn as the
     * image background and kept as the tag the click handler reads.
     */
    private RelativeLayout getImageLayout(OnClickListener onClick, Bitmap map) {
        RelativeLayout imageLayout = new RelativeLayout(context);
        imageLayout.setLayoutParams(horizontalParams);
        imageLayout.setBackgroundResource(R.drawable.image_frame);

        ImageView im = new ImageView(context);
        if (onClick != null) {
            im.setBackgroundDrawable(new BitmapDrawable(map));
            imageLayout.setTag(map);
            imageLayout.setOnClickListener(onClick);
        }

        im.setLayoutParams(imageParams);
        imageLayout.addView(im);

        return imageLayout;
    }

    /**
     * Loads the thumbnail but tags the cell with the original URL, so the dialog shows the larger
     * picture; placeholders pass a null listener and skip loading, caption and tag.
     */
    private RelativeLayout getImageLayout(OnClickListener onClick, String text, String thumbnail_picurl, String original_picurl) {
        RelativeLayout imageLayout = new RelativeLayout(context);
        imageLayout.setLayoutParams(horizontalParams);
        imageLayout.setBackgroundResource(R.drawable.image_frame);

        ImageView im = new ImageView(context);
        if (onClick != null) {
            if (!text.equals("")) {
                // Set on the shared imageParams, so this margin also reaches every other image
                // cell using that object.
                imageParams.bottomMargin = 20;
                TextView tv = new TextView(context);
                tv.setLayoutParams(textParams);
                tv.setText(text);
                imageLayout.addView(tv);
            }
            ImageManager.from(context, true).displayImage(im, thumbnail_picurl, R.drawable.defaultfeedimage);
            imageLayout.setTag(original_picurl);
            imageLayout.setOnClickListener(onClick);
        }

        im.setLayoutParams(imageParams);
        imageLayout.addView(im);

        return imageLayout;
    }

    public interface PhotoWallListener {
        void onClick(View v, int position);
    }

    public int getTotal(){
        return total;
    }

    public void setTotal(int total){
        this.total = total;
    }

    public void setOnPhotoClickListener(PhotoWallListener listener) {
        this.photoListtener = listener;
    }
}
