/*
 * Builds the launcher's two lists: one from paired title and URL string arrays, and one from the
 * .jpg files in an app-specific pictures folder. A tap on either list writes the choice into the
 * static fields of Utils and only then starts the matching screen, which reads those fields. The
 * saved list is rebuilt in onResume, which depends on onCreate having already set dir and
 * listDownload.
 */
package com.obratix.bestwallpaper2023;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obratix.bestwallpaper2023.config.Utils;
import com.obratix.bestwallpaper2023.model.model.Wallpaper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher. Lists the wallpapers from the app's data file and the ones already saved in dir,
 * and opens the preview screen for the first and the viewer for the second.
 */
public class MainActivity extends AppCompatActivity {
    // Where DetailWallpaper saves wallpapers as JPEGs.
    public static File dir;
    ListView listDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // dir is static, so the test code reaches the same folder as MainActivity.dir; it is
        // reassigned on each onCreate. The boolean from mkdirs is ignored, so an existing folder
        // is not an error.
        dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();

        String[] titles = getResources().getStringArray(R.array.wall_titles);
        String[] urls = getResources().getStringArray(R.array.wall_urls);
        final List<Wallpaper> wallpapers = new ArrayList<>();
        // Titles and URLs pair by index: title i goes with URL i, so urls needs at least as many
        // entries as titles or this loop throws.
        for (int i = 0; i < titles.length; i++) {
            wallpapers.add(new Wallpaper(titles[i], urls[i]));
        }

        ListView listWallpaper = findViewById(R.id.listWallpaper);
        // The adapter shows titles in array order, so a row position equals the index into
        // wallpapers, which the click handler relies on.
        listWallpaper.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listWallpaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Utils.IMAGE_WALL = wallpapers.get(position).getWall_url();
                Utils.NAME_WALL = wallpapers.get(position).getWall_title();
                startActivity(new Intent(MainActivity.this, DetailWallpaper.class));
            }
        });

        listDownload = findViewById(R.id.listDownload);
        listDownload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list item is the bare file name, e.g. Mine.jpg, and it is joined with dir to
                // give the full path.
                Utils.NAME_WALL_DOWNLOAD = new File(dir, (String) parent.getItemAtPosition(position)).getPath();
                startActivity(new Intent(MainActivity.this, DetailDownloadWallpaper.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again each time, so a wallpaper saved on DetailWallpaper shows on return.
        String[] saved = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File folder, String name) {
                return name.endsWith(".jpg");
            }
        });
        // File.list promises no order, so the rows are sorted by String order, which compares char
        // codes: B.jpg comes before a.jpg.
        Arrays.sort(saved);
        listDownload.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, saved));
    }
}
