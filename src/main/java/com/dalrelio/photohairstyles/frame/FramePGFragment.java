/*
 * Shows numbered PNG pictures from one assets folder in a grid and hands a tapped picture, decoded
 * as a Bitmap, to the hosting activity. Without arguments it counts the files in "frames" and
 * reports picks through onFrameClick. newInstance gives it another folder and a count, and its
 * picks go through onStickerClick instead. Each cell and each getItem call decode their picture
 * again through loadPicture, which maps grid position p to the file p+1.png.
 */
package com.dalrelio.photohairstyles.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalrelio.photohairstyles.stickers.StickerClickListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * A grid of the pictures 1.png, 2.png, ... in an assets folder: the frames when made without
 * arguments, else a sticker page (newInstance). A pick goes to the activity.
 */
public class FramePGFragment extends Fragment {
    private static final String FRAMES = "frames";
    private String folder = FRAMES;
    private int count;

    public static FramePGFragment newInstance(String folder, int count) {
        FramePGFragment fragment = new FramePGFragment();
        Bundle args = new Bundle();
        args.putString("folder", folder);
        args.putInt("count", count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            folder = getArguments().getString("folder");
            count = getArguments().getInt("count");
        } else {
            try {
                // Every file in assets/frames counts as a cell, so the folder is expected to hold
                // exactly 1.png to n.png.
                count = getActivity().getAssets().list(FRAMES).length;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        GridView gridView = new GridView(getActivity());
        // 64 dp in pixels, used as both column width and cell size: density 2 gives 128 px, and
        // AUTO_FIT then fits as many such columns as the width holds.
        final int size = (int) (64 * getResources().getDisplayMetrics().density);
        gridView.setColumnWidth(size);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Object getItem(int position) {
                return loadPicture(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled cell when the grid passes one, and resets its size either
                // way.
                ImageView imageView = convertView == null ? new ImageView(getActivity()) : (ImageView) convertView;
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                imageView.setImageBitmap(loadPicture(position));
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The hosting activity must implement StickerClickListener, or this cast throws
                // ClassCastException on the first tap.
                StickerClickListener listener = (StickerClickListener) getActivity();
                // Only the folder name picks the callback: just the exact string "frames" counts
                // as a frame.
                if (FRAMES.equals(folder)) {
                    listener.onFrameClick(loadPicture(position));
                } else {
                    listener.onStickerClick(loadPicture(position));
                }
            }
        });
        return gridView;
    }

    private Bitmap loadPicture(int position) {
        try {
            // Positions are 0-based and files 1-based: position 0 in the frames grid opens
            // "frames/1.png".
            InputStream in = getActivity().getAssets().open(folder + "/" + (position + 1) + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file gives null, which then reaches the ImageView or the
            // listener as is.
            return null;
        }
    }
}
