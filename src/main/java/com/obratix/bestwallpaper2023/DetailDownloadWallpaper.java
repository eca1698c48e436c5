/*
 * Shows a wallpaper image read from the local path in Utils.NAME_WALL_DOWNLOAD across the whole
 * screen, behind transparent status and navigation bars, and lets the user apply it to the home
 * screen, the lock screen or both. onCreate sets up the window and toolbar, starts the Glide load
 * into imgwall and wires two views that open the same bottom sheet. In that sheet, checking a
 * radio option arms the apply button with a handler bound to that option. The handler takes the
 * bitmap back out of imgwall, hands it to WallpaperManager with the flag for each target and
 * reports every outcome with a toast.
 */
package com.obratix.bestwallpaper2023;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.obratix.bestwallpaper2023.config.Utils;

import java.io.File;
import java.io.IOException;

public class DetailDownloadWallpaper extends AppCompatActivity {
    /**
     * Set once in onCreate and read by every apply handler; it is both what the user sees and the
     * only source of the bitmap handed to WallpaperManager.
     */
    ImageView imgwall;
    int position=0;
    /**
     * Lets the layout extend under the status and navigation bars and paints both bars
     * transparent. The translucent flags are cleared before the colours are set, because
     * setStatusBarColor and setNavigationBarColor take no effect while those flags are on.
     */
    private void transparentStatusAndNavigation() {
        // make full transparent statusBar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        // Passing false clears both translucent bits rather than setting them.
        setWindowFlag(
                (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION), false
        );
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Turns a group of window flag bits on or off and keeps every other bit as it was. For
     * example, with flags 0b1110 and bits 0b0110, on gives 0b1110 and off gives 0b1000.
     */
    private void setWindowFlag(int bits, boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The edited flags only reach the window when the params are passed back through
        // setAttributes.
        win.setAttributes(winParams);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is set up before the layout is inflated, so the first layout of the content
        // already uses these flags.
        transparentStatusAndNavigation();
        setContentView(R.layout.activity_detail_download_wallpaper);
        MaterialToolbar toolbar = findViewById(R.id.materialToolbar);
        // getSupportActionBar below returns this toolbar only once this call has installed it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The arrow only calls finish(), which closes this screen and returns to the one that
        // started it.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.baseline_arrow_back_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An empty string keeps any title text off the toolbar.
        setTitle("");
        imgwall = findViewById(R.id.imgDetailWall);


        // Utils.NAME_WALL_DOWNLOAD is used as a file path. The apply handlers below take their
        // bitmap from whatever imgwall shows, so until this load has finished they show an error.
        Glide.with(this).load(new File(Utils.NAME_WALL_DOWNLOAD)).into(imgwall);
        // Each tap builds a new bottom sheet, so the checked option and the apply listener from an
        // earlier, dismissed sheet do not carry over.
        findViewById(R.id.laySet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(DetailDownloadWallpaper.this);
                bottomSheetDialog.setContentView(R.layout.dialog_set_wallpaper);
                ImageView exit = bottomSheetDialog.findViewById(R.id.imgExit);
                // The exit icon only dismisses the sheet; no wallpaper is changed.
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                    }
                });
                final MaterialButton tbApply = bottomSheetDialog.findViewById(R.id.tbApply);
                RadioGroup list_opsi = bottomSheetDialog.findViewById(R.id.rdGrup);
                // tbApply gets a click listener only in here, so a tap before any option is
                // checked runs nothing from this code. Each change of option replaces the listener
                // with one that holds the new checkedId, so the option checked last is the one
                // applied.
                list_opsi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        tbApply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The sheet closes first on every branch, including the error and
                                // no-match ones.
                                bottomSheetDialog.dismiss();
                                if (!(imgwall.getDrawable() instanceof BitmapDrawable)) {
                                    // Nothing is shown yet, or the load failed, so there is no
                                    // bitmap to apply.
                                    Toast.makeText(DetailDownloadWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                } else if (checkedId == R.id.rdscreenLock) {

                                    // The check above makes sure imgwall holds a BitmapDrawable,
                                    // which the Glide load sets once it completes.
                                    Bitmap bitmap = ((BitmapDrawable) imgwall.getDrawable()).getBitmap();
                                    try {
                                        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                        // Lock is written before home. If this call throws, the
                                        // outer catch runs and the home call is skipped; if only
                                        // the home call throws, the lock screen already shows the
                                        // new image while the toast reports an error.
                                        myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                        try {
                                            myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                            Toast.makeText(DetailDownloadWallpaper.this, "Wallpaper set Lock & Home Screen", Toast.LENGTH_SHORT).show();
                                            } catch (IOException e) {
                                            // Only the home call failed here; the lock screen was
                                            // already replaced by the call above.
                                            Toast.makeText(DetailDownloadWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (IOException e) {
                                        // The lock call failed, so the home call inside the try
                                        // was never made.
                                        Toast.makeText(DetailDownloadWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (checkedId == R.id.rdScreen) {
                                    Bitmap bitmap = ((BitmapDrawable) imgwall.getDrawable()).getBitmap();
                                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                    try {
                                        // A null crop hint uses the whole bitmap, true lets the
                                        // wallpaper be backed up, and FLAG_SYSTEM limits the
                                        // change to the home screen.
                                        myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                        Toast.makeText(DetailDownloadWallpaper.this, "Wallpaper set Home Screen", Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        Toast.makeText(DetailDownloadWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (checkedId == R.id.rdLock) {

                                    Bitmap bitmap = ((BitmapDrawable) imgwall.getDrawable()).getBitmap();
                                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                    try {
                                        // FLAG_LOCK replaces only the lock screen wallpaper; the
                                        // home screen keeps its current image.
                                        myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                        Toast.makeText(DetailDownloadWallpaper.this, "Wallpaper set Lock Screen", Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        Toast.makeText(DetailDownloadWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Reached when checkedId matches none of the three options,
                                    // for instance -1 after the group's check is cleared.
                                    Toast.makeText(DetailDownloadWallpaper.this, getString(R.string.select), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                bottomSheetDialog.show();
            }
        });

        // Builds the same sheet with the same branches as the laySet listener above, so either
        // view leads to the same choices and results.
        findViewById(R.id.imgSetWall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(DetailDownloadWallpaper.this);
                bottomSheetDialog.setContentView(R.layout.dialog_set_wallpaper);
                ImageView exit = bottomSheetDialog.findViewById(R.id.imgExit);
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheetDialog.dismiss();
                    }
                });
                final MaterialButton tbApply = bottomSheetDialog.findViewById(R.id.tbApply);
                RadioGroup list_opsi = bottomSheetDialog.findViewById(R.id.rdGrup);
                list_opsi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        tbApply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bottomSheetDialog.dismiss();
                                if (!(imgwall.getDrawable() instanceof BitmapDrawable)) {
                                    // Nothing is shown yet, or the load failed, so there is no
                                    // bitmap to apply.
                                    Toast.makeText(DetailDownloadWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                } else if (checkedId == R.id.rdscreenLock) {

                                    Bitmap bitmap = ((BitmapDrawable) imgwall.getDrawable()).getBitmap();
                                    try {
                                        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                        // As in the laySet handler, the lock screen is set first,
                                        // so a failure on the home call below leaves only the lock
                                        // screen changed.
                                        myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                        try {
                                            myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                            Toast.makeText(DetailDownloadWallpaper.this, "Wallpaper set Lock & Home Screen", Toast.LENGTH_SHORT).show();

                                        } catch (IOException e) {
                                            Toast.makeText(DetailDownloadWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (IOException e) {
                                        Toast.makeText(DetailDownloadWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (checkedId == R.id.rdScreen) {
                                    // The BitmapDrawable check at the top of this handler has
                                    // already ruled out an empty or non-bitmap image, so this cast
                                    // holds.
                                    Bitmap bitmap = ((BitmapDrawable) imgwall.getDrawable()).getBitmap();
                                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                    try {
                                        myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                        Toast.makeText(DetailDownloadWallpaper.this, "Wallpaper set Home Screen", Toast.LENGTH_SHORT).show();

                                    } catch (IOException e) {
                                        Toast.makeText(DetailDownloadWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (checkedId == R.id.rdLock) {

                                    Bitmap bitmap = ((BitmapDrawable) imgwall.getDrawable()).getBitmap();
                                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                    try {
                                        myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                        Toast.makeText(DetailDownloadWallpaper.this, "Wallpaper set Lock Screen", Toast.LENGTH_SHORT).show();


                                    } catch (IOException e) {
                                        Toast.makeText(DetailDownloadWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(DetailDownloadWallpaper.this, getString(R.string.select), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                // Nothing is applied until an option is checked and tbApply is tapped; closing the
                // sheet any other way leaves the wallpaper as it was.
                bottomSheetDialog.show();
            }
        });

    }

}
