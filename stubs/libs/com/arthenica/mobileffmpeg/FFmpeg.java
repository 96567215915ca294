// Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica:mobile-ffmpeg): runs the system's ffmpeg with the same arguments.
package com.arthenica.mobileffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    /** Runs ffmpeg synchronously, keeps its output for Config.printLastCommandOutput, returns its exit code. */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        // Unlike mobile-ffmpeg, which runs its bundled ffmpeg library inside the app's process,
        // this stub starts an external ffmpeg program and puts -nostdin before the given
        // arguments.
        command.add(new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg");
        command.add("-nostdin");
        command.addAll(Arrays.asList(arguments));
        Process process = null;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                output.write(buffer, 0, n);
            }
            int rc = process.waitFor();
            Config.lastCommandOutput = output.toString();
            return rc;
        } catch (InterruptedException e) {
            process.destroy();
            Config.lastCommandOutput = e.toString();
            return Config.RETURN_CODE_CANCEL;
        } catch (Exception e) {
            Config.lastCommandOutput = e.toString();
            return 1;
        }
    }
}
