/*
 * Shows a wallpaper image that Glide loads from Utils.IMAGE_WALL and offers two actions on it:
 * saving it as a JPEG named after Utils.NAME_WALL inside MainActivity.dir, or applying it to the
 * home screen, lock screen or both. Two views lead to each action, and each pair runs identical
 * code. Saving renders imgwall to a bitmap, writes it only when no file of that name exists, then
 * announces the file to the media scanner through scanFile. Applying opens a bottom sheet where
 * checking a radio option arms the apply button, which takes the bitmap from imgwall, passes it to
 * WallpaperManager and shows layProses around the work.
 */
package com.obratix.bestwallpaper2023;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.obratix.bestwallpaper2023.config.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DetailWallpaper extends AppCompatActivity {
    /**
     * Filled by the Glide load in onCreate; the save handlers read its drawing cache and the apply
     * handlers read its drawable.
     */
    ImageView imgwall;
    /**
     * Only the apply handlers change its visibility; saving leaves it alone.
     */
    LinearLayout layProses;

    /**
     * Makes the layout run under the status and navigation bars and gives both bars a transparent
     * colour; the translucent flags have to be off for setStatusBarColor and setNavigationBarColor
     * to apply.
     */
    private void transparentStatusAndNavigation() {
        // make full transparent statusBar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        setWindowFlag(
                (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION), false
        );
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Sets or clears only the given bits of the window flags. With flags 0b0101 and bits 0b0100,
     * on leaves 0b0101 and off gives 0b0001.
     */
    private void setWindowFlag(int bits, boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changes to the params object apply to the window only after this call.
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparentStatusAndNavigation();
        setContentView(R.layout.activity_detail_wallpaper);

        MaterialToolbar toolbar = findViewById(R.id.materialToolbar);
        // Installs the toolbar so getSupportActionBar below returns it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.baseline_arrow_back_24));
        // The back arrow simply finishes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An empty title keeps text off the toolbar.
        setTitle("");

        layProses=findViewById(R.id.layProses);
        imgwall = findViewById(R.id.imgDetailWall);
        // The save and apply handlers read from imgwall itself. They act on what this load has
        // displayed, not on the source at Utils.IMAGE_WALL, and show an error until it has.
        Glide.with(this).load(Utils.IMAGE_WALL).into(imgwall);
        // Three cases in order: nothing displayed gives an error, an existing file at the target
        // path stops with a note that it was already downloaded, and otherwise the image is
        // written. The imgDownload listener below repeats the same steps.
        findViewById(R.id.layDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cekfile and file below name the same path, one joined with "/" and one through
                // the File(parent, child) constructor; with NAME_WALL "sky" both point to sky.jpg
                // inside MainActivity.dir.
                File cekfile = new File(MainActivity.dir + "/" + Utils.NAME_WALL + ".jpg");
                // A null drawable means Glide has put nothing on screen yet, so there is nothing
                // to save.
                if (imgwall.getDrawable() == null) {
                    Toast.makeText(DetailWallpaper.this, "Error saving wallpaper", Toast.LENGTH_SHORT).show();
                } else if (!cekfile.exists()) {
                    // The drawing cache is the view as rendered, so the JPEG has the view's size
                    // and scaling rather than the resolution of the source at Utils.IMAGE_WALL.
                    imgwall.buildDrawingCache();
                    Bitmap bmp = imgwall.getDrawingCache();
                    File file = new File(MainActivity.dir, Utils.NAME_WALL + ".jpg");
                    try {
                        // Opening the stream creates or truncates the file, so an existing file
                        // has already been ruled out by the exists check before this point.
                        FileOutputStream fos = new FileOutputStream(file);
                        // Quality 100 is the highest JPEG setting. compress reports failure by
                        // returning false rather than throwing, so the result is checked after
                        // close and turned into an IOException to reach the delete below.
                        boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        // Closing before the result check releases the stream on the failure path
                        // too; if close itself throws, the IOException catch deletes the file.
                        fos.close();
                        if (!written) {
                            throw new IOException("JPEG not written");
                        }
                        // Reached only after a full write, so the media scanner is never told
                        // about a file that failed.
                        scanFile(DetailWallpaper.this, Uri.fromFile(file));
                        Toast.makeText(DetailWallpaper.this, "Saved successfully " + Utils.NAME_WALL, Toast.LENGTH_SHORT).show();
                    } catch (FileNotFoundException e) {
                        // FileNotFoundException extends IOException, so this catch has to come
                        // first; the file could not be opened, so no delete is needed.
                        e.printStackTrace();
                        Toast.makeText(DetailWallpaper.this, "Error saving wallpaper", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial file would make later taps say it was already saved.
                        file.delete();
                        Toast.makeText(DetailWallpaper.this, "Error saving wallpaper", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An existing file is never overwritten, even if it came from a different
                    // image that had the same Utils.NAME_WALL.
                    Toast.makeText(DetailWallpaper.this, "Wallpapers " + Utils.NAME_WALL + " has been downloaded", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same save steps as the layDownload listener; both views save to the same file name.
        findViewById(R.id.imgDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File cekfile = new File(MainActivity.dir + "/" + Utils.NAME_WALL + ".jpg");
                if (imgwall.getDrawable() == null) {
                    Toast.makeText(DetailWallpaper.this, "Error saving wallpaper", Toast.LENGTH_SHORT).show();
                } else if (!cekfile.exists()) {
                    imgwall.buildDrawingCache();
                    Bitmap bmp = imgwall.getDrawingCache();
                    File file = new File(MainActivity.dir, Utils.NAME_WALL + ".jpg");
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        if (!written) {
                            throw new IOException("JPEG not written");
                        }
                        scanFile(DetailWallpaper.this, Uri.fromFile(file));
                        Toast.makeText(DetailWallpaper.this, "Saved successfully " + Utils.NAME_WALL, Toast.LENGTH_SHORT).show();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(DetailWallpaper.this, "Error saving wallpaper", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial file would make later taps say it was already saved.
                        file.delete();
                        Toast.makeText(DetailWallpaper.this, "Error saving wallpaper", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DetailWallpaper.this, "Wallpapers " + Utils.NAME_WALL + " has been downloaded", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Opens a fresh wallpaper sheet on each tap; the laySet listener below builds the same
        // sheet with the same branches.
        findViewById(R.id.imgSetWall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(DetailWallpaper.this);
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
                // tbApply has no click listener from this code until an option is checked. Each
                // change of option sets a new listener holding that checkedId, replacing the old
                // one, so the last option checked is the one applied.
                list_opsi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        tbApply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Shown before the sheet is dismissed, and set back to GONE once
                                // the chosen path has run, whatever its result.
                                layProses.setVisibility(View.VISIBLE);

                                // The sheet closes on every path, before any check is made.
                                bottomSheetDialog.dismiss();
                                if (!(imgwall.getDrawable() instanceof BitmapDrawable)) {
                                    // Nothing is shown yet, or the load failed, so there is no
                                    // bitmap to apply.
                                    Toast.makeText(DetailWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                } else if (checkedId == R.id.rdscreenLock) {

                                    // The check above makes sure imgwall holds a BitmapDrawable,
                                    // which the Glide load sets once it completes.
                                    Bitmap bitmap = ((BitmapDrawable) imgwall.getDrawable()).getBitmap();
                                    try {
                                        // The manager is fetched inside the try here, unlike the
                                        // single-target branches, but getInstance does not throw
                                        // IOException, so either placement behaves the same.
                                        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                        // Lock screen first: if this call throws, the home call is
                                        // skipped; if only the home call throws, the lock screen
                                        // has already been replaced when the error toast appears.
                                        myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                        try {
                                            myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                            Toast.makeText(DetailWallpaper.this, "Wallpaper set Lock & Home Screen", Toast.LENGTH_SHORT).show();
                                        } catch (IOException e) {
                                            // Only the home call failed; the lock screen keeps the
                                            // new image.
                                            Toast.makeText(DetailWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (IOException e) {
                                        Toast.makeText(DetailWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (checkedId == R.id.rdScreen) {
                                    Bitmap bitmap = ((BitmapDrawable) imgwall.getDrawable()).getBitmap();
                                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                    try {
                                        // A null crop hint applies the whole bitmap, true allows
                                        // backup, and FLAG_SYSTEM changes the home screen only.
                                        myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                        Toast.makeText(DetailWallpaper.this, "Wallpaper set Home Screen", Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        Toast.makeText(DetailWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (checkedId == R.id.rdLock) {

                                    Bitmap bitmap = ((BitmapDrawable) imgwall.getDrawable()).getBitmap();
                                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                    try {
                                        // FLAG_LOCK touches only the lock screen wallpaper.
                                        myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                        Toast.makeText(DetailWallpaper.this, "Wallpaper set Lock Screen", Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        Toast.makeText(DetailWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // No option matched checkedId, for example -1 when the group's
                                    // check is cleared.
                                    Toast.makeText(DetailWallpaper.this, getString(R.string.select), Toast.LENGTH_SHORT).show();
                                }
                                // Runs after whichever branch above was taken, since each catches
                                // its IOException and none returns early.
                                layProses.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                bottomSheetDialog.show();
            }
        });

        // Same sheet as imgSetWall; each listener holds its own copy of the branches, so a change
        // in one is not reflected in the other.
        findViewById(R.id.laySet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(DetailWallpaper.this);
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
                                // Same rule as the other sheet: layProses is hidden again
                                // whatever the result.
                                layProses.setVisibility(View.VISIBLE);

                                bottomSheetDialog.dismiss();
                                if (!(imgwall.getDrawable() instanceof BitmapDrawable)) {
                                    // Nothing is shown yet, or the load failed, so there is no
                                    // bitmap to apply.
                                    Toast.makeText(DetailWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                } else if (checkedId == R.id.rdscreenLock) {

                                    Bitmap bitmap = ((BitmapDrawable) imgwall.getDrawable()).getBitmap();
                                    try {
                                        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                        // Same order as the imgSetWall handler: lock first, then
                                        // home, so a failure on the home call leaves the lock
                                        // screen already changed.
                                        myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                        try {
                                            myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                            Toast.makeText(DetailWallpaper.this, "Wallpaper set Lock & Home Screen", Toast.LENGTH_SHORT).show();
                                        } catch (IOException e) {
                                            Toast.makeText(DetailWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (IOException e) {
                                        Toast.makeText(DetailWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (checkedId == R.id.rdScreen) {
                                    Bitmap bitmap = ((BitmapDrawable) imgwall.getDrawable()).getBitmap();
                                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                    try {
                                        myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                        Toast.makeText(DetailWallpaper.this, "Wallpaper set Home Screen", Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        Toast.makeText(DetailWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (checkedId == R.id.rdLock) {

                                    // The BitmapDrawable check at the top of this handler already
                                    // passed, so this cast holds.
                                    Bitmap bitmap = ((BitmapDrawable) imgwall.getDrawable()).getBitmap();
                                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                                    try {
                                        myWallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                        Toast.makeText(DetailWallpaper.this, "Wallpaper set Lock Screen", Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        Toast.makeText(DetailWallpaper.this, "Error setting wallpaper", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(DetailWallpaper.this, getString(R.string.select), Toast.LENGTH_SHORT).show();
                                }
                                layProses.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                // Nothing is applied until an option is checked and tbApply is tapped; closing the
                // sheet another way changes no wallpaper.
                bottomSheetDialog.show();
            }
        });

    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for the saved file's Uri so the media scanner
     * indexes that one file and other apps reading the media store can list it. It is static and
     * stateless, and needs only the Context it is given.
     */
    private static void scanFile(Context context, Uri imageUri) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(imageUri);
        context.sendBroadcast(scanIntent);
    }


}
