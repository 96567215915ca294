// Rules the status-video jobs rest on: TinyDB's favourites list, and the names Constants takes from URLs and paths.
package com.elvovik.mypicstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvovik.mypicstatus.snackvideo.utils.Constants;
import com.elvovik.mypicstatus.snackvideo.utils.FileUtils;
import com.elvovik.mypicstatus.snackvideo.utils.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SnackRulesTest {

    @Test
    public void favouritesKeepTheirOrderAndOutliveTheTinyDbThatWroteThem() {
        Context context = RuntimeEnvironment.getApplication();
        TinyDB db = new TinyDB(context);
        // A key never stored gives an empty list rather than null, so it can be filled in place.
        assertTrue("nothing stored: an empty list", db.getListString("favorite").isEmpty());
        ArrayList<String> favourites = db.getListString("favorite");
        favourites.addAll(Arrays.asList("https://videos.example/c.mp4", "https://videos.example/a.mp4",
                "https://videos.example/b.mp4"));
        db.putListString("favorite", favourites);
        // A fresh TinyDB on the same context reads the list back in insertion order c, a, b, not
        // sorted, so nothing depends on the writing instance.
        assertEquals(favourites, new TinyDB(context).getListString("favorite"));
        favourites.remove("https://videos.example/a.mp4");
        // Writing again replaces the stored list; after removing the middle entry only c then b
        // remain.
        db.putListString("favorite", favourites);
        assertEquals(Arrays.asList("https://videos.example/c.mp4", "https://videos.example/b.mp4"),
                new TinyDB(context).getListString("favorite"));
    }

    @Test
    public void aVideoUrlAndItsDownloadedFileGiveOneNameAndAnIconUrlGivesItsPackage() {
        String url = "https://videos.example/uploads/2021/06/clip_01.mp4";
        // The name taken from the URL becomes the file name inside the root folder.
        File downloaded = new File(FileUtils.getRootDirPath(RuntimeEnvironment.getApplication()), Constants.getFileName(url));
        // For this URL getFileName gives the last path segment.
        assertEquals("clip_01.mp4", Constants.getFileName(url));
        // The downloaded file's absolute path yields the same name, so a URL and its local copy
        // match.
        assertEquals(Constants.getFileName(url), Constants.getFileName(downloaded.getAbsolutePath()));
        // getCatName drops the folders and the .png extension of the icon URL.
        assertEquals("Prashi_Snakvideo_Love", Constants.getCatName("https://snackvideo.example/icons/Prashi_Snakvideo_Love.png"));
    }
}
