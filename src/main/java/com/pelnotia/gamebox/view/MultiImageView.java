/*
 * Lays out a list of image URLs as one large image or as a grid, using two columns for 2 or 4
 * images and three columns otherwise. All sizes derive from the static containerWidth, which the
 * first measure pass with a positive width sets. If setList runs before then, only an empty
 * placeholder is built, and onMeasure calls setList again once the width is known. Each cell
 * carries its list position, and a click reports that position to the OnItemClickListener.
 */
package com.pelnotia.gamebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.view.VImageView;

import java.util.List;

/**
 * 用于显示图片列表
 * <br/>
 * 1. 设置图片列表：
 * <br/>
 * multiImageView.setList(mList); ，如果mList == null ，则会抛出异常。
 * <br/>
 * <br/>
 * 2. 点击事件处理 MultiImageView.setOnItemClickListener(listener)
 *
 */

public class MultiImageView extends LinearLayout {
    /**
     * Side length of the single-image layout, which is 5/7 of containerWidth.
     */
    private int imageSize;
    private int smallImageSize = 0;// 三列时图片的宽度
    private int largeImageSize = 0;// 两列时图片的宽度
    private int imagePadding;

    /**
     * buildLayout sets this before any cell is created, because createImageView reads it to pick
     * params and margins.
     */
    private int columnCount;

    private LayoutParams largeParams;
    private LayoutParams largeMarginParams;
    private LayoutParams smallParams;
    private LayoutParams smallMarginParams;
    private LayoutParams rowParams;

    /**
     * 图片集合
     */
    private List<String> imageList;

    /**
     * 组件容器的宽度
     */
    public static int containerWidth;


    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imagePadding = com.liaoinstan.springview.utils.DensityUtil.dip2px(3.0F);
        columnCount = 3;
    }

    /**
     * Here isThreeColumn really means "grid cell", covering two columns as well. The first cell of
     * each row gets params without a margin and later cells get an imagePadding left margin; for
     * example, with 3 columns, position 3 starts row two with no margin.
     */
    private ImageView createImageView(final int position, boolean isThreeColumn) {
        VImageView imageView = new VImageView(getContext());
        imageView.setPlaceholder(getResources().getDrawable(R.drawable.ic_default_img));
        imageView.setCornerRadii(5.0F, 5.0F, 5.0F, 5.0F);
        if (isThreeColumn) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (2 == columnCount) {
                imageView.setLayoutParams(position % columnCount == 0 ? largeParams : largeMarginParams);
            } else {
                imageView.setLayoutParams(position % columnCount == 0 ? smallParams : smallMarginParams);
            }

        } else {
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new LayoutParams(imageSize, imageSize));
        }
        // The id comes from the URL's hashCode, so identical URLs produce identical ids.
        imageView.setId(imageList.get(position).hashCode());
        imageView.setOnClickListener(new ItemClickListener(position));
        imageView.loadGif(imageList.get(position));
        return imageView;
    }

    private void initLayoutParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        largeParams = new LayoutParams(largeImageSize, largeImageSize);
        largeMarginParams = new LayoutParams(largeImageSize, largeImageSize);
        largeMarginParams.setMargins(imagePadding, 0, 0, 0);
        smallParams = new LayoutParams(smallImageSize, smallImageSize);
        smallMarginParams = new LayoutParams(smallImageSize, smallImageSize);
        smallMarginParams.setMargins(imagePadding, 0, 0, 0);
        rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private void buildLayout() {
        setOrientation(LinearLayout.VERTICAL);
        removeAllViews();
        // Without a width no sizes exist yet, so an empty View holds the place until onMeasure
        // rebuilds.
        if (containerWidth == 0) {
            addView(new View(getContext()));
            return;
        }
        // An empty list leaves the container empty after removeAllViews.
        if (imageList == null || imageList.size() == 0) { //图片数量为0
            return;
        } else if (imageList.size() == 1) {
            addView(createImageView(0, false));
        } else {
            int imageNum = imageList.size();
            if (4 == imageNum || 2 == imageNum) { //田字形排布
                columnCount = 2;
            } else {
                columnCount = 3;
            }
            //通过计算得到多少行
            int rows = (imageNum / columnCount) + ((imageNum % columnCount) > 0 ? 1 : 0);
            // For example, 5 images in 3 columns gives 5/3 + 1 = 2 rows, and 4 images in 2 columns
            // gives exactly 2.
            for (int rowCursor = 0; rowCursor < rows; rowCursor++) {
                LinearLayout rowLayout = new LinearLayout(getContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setLayoutParams(rowParams);
                // Rows after the first get a top padding, giving the vertical gap between rows.
                if (rowCursor != 0) {
                    rowLayout.setPadding(0, imagePadding, 0, 0);
                }

                int columnLength = 0;
                //当row不为最后一行或者正好整除时，每行的长度为列数，否则显示剩下数量的多图
                if (imageNum % columnCount == 0) {
                    columnLength = columnCount;
                } else {
                    // With 5 images and 3 columns, row 0 holds 3 cells and the last row holds 5 %
                    // 3 = 2.
                    columnLength = (rowCursor != rows - 1) ? columnCount : (imageNum % columnCount);
                }
                addView(rowLayout);
                //截取数据局部
                int start = rowCursor * columnCount;
                // Each row starts at rowCursor * columnCount in the list, so with 3 columns row 1
                // begins at index 3.
                for (int columnCursor = 0; columnCursor < columnLength; columnCursor++) {
                    rowLayout.addView(createImageView(columnCursor + start, true));
                }
            }
        }
    }

    /**
     * AT_MOST and EXACTLY both give the spec size; UNSPECIFIED gives 0, which onMeasure ignores so
     * that no zero width is recorded.
     */
    private int parseMeasureSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // containerWidth is static, so the first positive width measured by any instance is reused
        // by every later instance and never re-measured.
        if (containerWidth == 0) {
            int w = parseMeasureSize(widthMeasureSpec);
            if (w > 0) {
                containerWidth = w;
                if (imageList != null && imageList.size() > 0) {
                    // Rebuilds the layout that was left as a placeholder now that cell sizes can
                    // be computed.
                    setList(imageList);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setList(List<String> lists) {
        if (lists == null) {
            throw new IllegalArgumentException("imageList is null...");
        }
        imageList = lists;
        if (containerWidth > 0) {
            // Three cells share two gaps and two cells share one. For example, a width of 300 with
            // padding 9 gives small = (300-18)/3 = 94, large = (300-9)/2 = 145 and single =
            // 300*5/7 = 214.
            smallImageSize = (containerWidth - imagePadding * 2) / 3;
            largeImageSize = (containerWidth - imagePadding * 1) / 2;
            imageSize = containerWidth * 5 / 7;
            initLayoutParams();
        }
        buildLayout();
    }


    /**
     * Takes effect only at the next setList, because margins and sizes are computed there.
     */
    public void setPxImagePadding(int pxImagePadding) {
        this.imagePadding = pxImagePadding;
    }

     /**
     * 图片点击回调接口
     */
     public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

     private OnItemClickListener itemClickListener;

     public void setOnItemClickListener(OnItemClickListener listener) {
         itemClickListener = listener;
    }

    /**
     * Captures the cell's list position when the cell is created, so a click reports that index.
     */
    private class ItemClickListener implements OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }
        }
    }

}
