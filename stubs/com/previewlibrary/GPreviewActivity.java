// Stand-in for previewlibrary (com.previewlibrary): the full-screen image preview opened by
// GPreviewBuilder, written from the app's callers. Pages through the given images from the given
// position, each loaded by the app's IZoomMediaLoader (set with ZoomMediaLoader.init), with an
// indicator on top; a tap or a drag down closes it when asked for. Must be declared in the manifest.
package com.previewlibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.graphics.drawable.Drawable;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

import java.util.ArrayList;
import java.util.List;

public class GPreviewActivity extends FragmentActivity {

    private List<IThumbViewInfo> images;
    private GPreviewBuilder.IndicatorType type;
    private FrameLayout rootView;
    private TextView indicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getParcelableArrayListExtra(GPreviewBuilder.KEY_IMAGE_PATHS);
        if (images == null) {
            images = new ArrayList<>();
        }
        int position = getIntent().getIntExtra(GPreviewBuilder.KEY_POSITION, 0);
        type = (GPreviewBuilder.IndicatorType) getIntent().getSerializableExtra(GPreviewBuilder.KEY_TYPE);
        if (type == null) {
            type = GPreviewBuilder.IndicatorType.Dot;
        }
        final boolean singleFling = getIntent().getBooleanExtra(GPreviewBuilder.KEY_SINGLE_FLING, false);
        final boolean drag = getIntent().getBooleanExtra(GPreviewBuilder.KEY_DRAG, false);

        rootView = new FrameLayout(this);
        rootView.setBackgroundColor(Color.BLACK);

        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        rootView.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicatorView = new TextView(this);
        indicatorView.setTextColor(Color.WHITE);
        indicatorView.setTextSize(16);
        int margin = (int) (24 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        indicatorParams.topMargin = margin;
        rootView.addView(indicatorView, indicatorParams);
        setContentView(rootView);

        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Only getUrl is read from each entry; getBounds and getVideoUrl go unused. So in
                // this stub a page neither opens nor closes with a transition from the thumbnail's
                // bounds, and plays no video, unlike previewlibrary, whose preview animates from
                // the thumbnail.
                return PhotoFragment.newInstance(images.get(i).getUrl(), singleFling, drag);
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                showIndicator(i);
            }
        });
        if (position >= 0 && position < images.size()) {
            viewPager.setCurrentItem(position, false);
        }
        showIndicator(viewPager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // a single image needs no indicator
        if (images.size() <= 1) {
            indicatorView.setVisibility(View.GONE);
            return;
        }
        if (type == GPreviewBuilder.IndicatorType.Number) {
            indicatorView.setText((position + 1) + "/" + images.size());
        } else {
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < images.size(); i++) {
                dots.append(i == position ? '●' : '○');
            }
            indicatorView.setText(dots);
        }
    }

    /** Fades the black backdrop while a page is dragged down (fraction 0 = not dragged). */
    void onPageDragged(float fraction) {
        int alpha = (int) (255 * Math.max(0f, 1f - fraction));
        rootView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        indicatorView.setAlpha(1f - Math.min(1f, fraction));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null) {
            loader.clearMemory(this);
        }
    }

    /** One page: the image, with a spinner until the loader reports. */
    public static class PhotoFragment extends Fragment implements MySimpleTarget {

        private static final String KEY_URL = "url";

        private ImageView imageView;
        private ProgressBar progressBar;

        public static PhotoFragment newInstance(String url, boolean singleFling, boolean drag) {
            Bundle args = new Bundle();
            args.putString(KEY_URL, url);
            args.putBoolean(GPreviewBuilder.KEY_SINGLE_FLING, singleFling);
            args.putBoolean(GPreviewBuilder.KEY_DRAG, drag);
            PhotoFragment fragment = new PhotoFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout layout = new FrameLayout(inflater.getContext());
            // A plain ImageView with no pinch zoom in this stub, unlike previewlibrary, whose
            // preview pages can be zoomed.
            imageView = new ImageView(inflater.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            progressBar = new ProgressBar(inflater.getContext());
            layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            imageView.setOnTouchListener(new CloseGesture(getArguments().getBoolean(GPreviewBuilder.KEY_SINGLE_FLING),
                    getArguments().getBoolean(GPreviewBuilder.KEY_DRAG)));
            return layout;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            String url = getArguments().getString(KEY_URL);
            IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
            if (loader == null || url == null) {
                onLoadFailed(null);
                return;
            }
            if (url.toLowerCase().endsWith(".gif")) {
                loader.displayGifImage(this, url, imageView, this);
            } else {
                loader.displayImage(this, url, imageView, this);
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
            if (loader != null) {
                loader.onStop(this);
            }
        }

        @Override
        public void onResourceReady() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (errorDrawable != null && imageView != null) {
                imageView.setImageDrawable(errorDrawable);
            }
        }

        /** A tap closes the preview (singleFling); a drag down past a quarter of the height does (drag). */
        private class CloseGesture implements View.OnTouchListener {
            private final boolean singleFling;
            private final boolean drag;
            private float downX;
            private float downY;
            private boolean moved;
            private boolean dragging;

            CloseGesture(boolean singleFling, boolean drag) {
                this.singleFling = singleFling;
                this.drag = drag;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        moved = false;
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
                            moved = true;
                        }
                        if (!dragging && drag && dy > slop && dy > Math.abs(dx)) {
                            dragging = true;
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        if (dragging) {
                            float y = Math.max(0, dy);
                            v.setTranslationY(y);
                            onDragged(v, y);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (dragging) {
                            dragging = false;
                            if (dy > v.getHeight() / 4f) {
                                close();
                            } else {
                                v.setTranslationY(0);
                                onDragged(v, 0);
                            }
                        } else if (!moved && singleFling) {
                            close();
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        v.setTranslationY(0);
                        onDragged(v, 0);
                        return true;
                }
                return false;
            }

            private void onDragged(View v, float y) {
                if (getActivity() instanceof GPreviewActivity && v.getHeight() > 0) {
                    ((GPreviewActivity) getActivity()).onPageDragged(y / v.getHeight());
                }
            }

            private void close() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }
}
