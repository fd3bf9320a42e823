/*
 * Records audio through one shared AudioRecorder2Mp3Util and plays MP3 files, all from static
 * methods. Each entry point creates that shared instance on first use, passing 12, 24 or 48 for
 * rate codes 1, 2 or 3; any other code gives 12. After that, every call reuses the same instance
 * and its setting. Recording is started with startRecording and finished with stopRecording, and
 * playback can use a local file, a URL, or a file downloaded into a cache directory. Exceptions
 * are printed and swallowed.
 */
package com.ixnevio.audiomp3;

import android.app.Activity;
import android.content.Context;

import com.ixnevio.gamecenter.utl.FileOperationUtil;
import com.ixnevio.gamecenter.utl.UpdateAppUtl;

import java.io.File;

public class AudioRecorderMain {
        /**
         * Stays false until the first startRecording call that does not throw. After that, each
         * later start calls cleanFile(3) before recording.
         */
        private static boolean canClean = false;
        static AudioRecorder2Mp3Util util = null;
        /**
         * Rate code from the last startRecording call, default 1. The other methods use it only
         * when they have to create the shared instance.
         */
        static int bitRate = 1;
        /**
         * Makes playRecordingDownUrl clear its directory only on its first call after this class
         * loads.
         */
        static boolean isFirstPlay = true;

        public static void startRecording(Context context, int rate, String rawFileName, String mp3FileName, String rootVedioPath) {
            try {
                bitRate = rate;

                // The rate only matters when the instance is first created. For example, starting
                // with rate 3 builds the instance with 48, and a later start with rate 1 still
                // records with 48, even though bitRate becomes 1.
                if (util == null) {
                    switch(rate) {
                        case 1:
                            util = new AudioRecorder2Mp3Util( 12, context);
                            break;
                        case 2:
                            util = new AudioRecorder2Mp3Util( 24, context);
                            break;
                        case 3:
                            util = new AudioRecorder2Mp3Util( 48, context);
                            break;
                        default:
                            util = new AudioRecorder2Mp3Util( 12, context);
                            break;
                    }
                }

                // Paths are joined by plain concatenation, so rootVedioPath must end with a
                // separator.
                mkdir(rootVedioPath);
                util.setMp3Path(rootVedioPath+mp3FileName);
                util.setRawPath(rootVedioPath+rawFileName);

                if (canClean) {
                    util.cleanFile(3);
                }

                util.startRecording();

                // Not reached if any earlier step throws, so cleaning waits for a start that
                // succeeds.
                canClean = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static long stopRecording(Context context, long startTime) {
            try {
                if (util == null) {
                    switch(bitRate) {
                        case 1:
                            util = new AudioRecorder2Mp3Util( 12, context);
                            break;
                        case 2:
                            util = new AudioRecorder2Mp3Util( 24, context);
                            break;
                        case 3:
                            util = new AudioRecorder2Mp3Util( 48, context);
                            break;
                        default:
                            util = new AudioRecorder2Mp3Util( 12, context);
                            break;
                    }
                }

                // Returns the value from the conversion step; if anything throws, the method falls
                // through and returns 0.
                long vedioTime = util.stopRecordingAndConvertFile();
                System.out.println("vedioTime = " + vedioTime);
                return vedioTime;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0L;
        }

        public static void playRecording(Context context, String mp3FileName, String rootVedioPath) {
            try {
                if (util == null) {
                    switch(bitRate) {
                        case 1:
                            util = new AudioRecorder2Mp3Util( 12, context);
                            break;
                        case 2:
                            util = new AudioRecorder2Mp3Util( 24, context);
                            break;
                        case 3:
                            util = new AudioRecorder2Mp3Util( 48, context);
                            break;
                        default:
                            util = new AudioRecorder2Mp3Util( 12, context);
                            break;
                    }
                }

                util.startPlayPath(rootVedioPath+mp3FileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on a new thread, so the caller returns before playback starts, and any failure is
         * only printed.
         */
        public static void playRecordingUrl(final Context context,final String mp3Url) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (util == null) {
                            switch (bitRate) {
                                case 1:
                                    util = new AudioRecorder2Mp3Util( 12, context);
                                    break;
                                case 2:
                                    util = new AudioRecorder2Mp3Util( 24, context);
                                    break;
                                case 3:
                                    util = new AudioRecorder2Mp3Util( 48, context);
                                    break;
                                default:
                                    util = new AudioRecorder2Mp3Util( 12, context);
                                    break;
                            }
                        }

                        util.startPlayPath(mp3Url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        public static void playRecordingDownUrl(final Context context,final String mp3Url, final String rootVedioPath) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The name keeps its leading slash: "songs/b.mp3" gives "/b.mp3". A URL
                        // with no slash makes lastIndexOf return -1, so substring throws and the
                        // exception is caught and printed.
                        String fileName = mp3Url.substring(mp3Url.lastIndexOf("/"));
                        String mp3filePath =rootVedioPath+fileName;
                        if(isFirstPlay){
                            isFirstPlay = false;
                            // Clears files from earlier runs. Files downloaded later in the same
                            // process stay and are reused.
                            FileOperationUtil.deleteDirectory(rootVedioPath);
                        }
                        File mp3file = new File(mp3filePath);
                        if(!mp3file.exists()){
                            // The context must be an Activity; any other context throws
                            // ClassCastException, which is caught, so nothing plays.
                            UpdateAppUtl.downfile((Activity) context,mp3Url,mp3filePath);
                        }

                        // Passing the name with its slash rebuilds the same mp3filePath inside
                        // playRecording.
                        playRecording(context,fileName,rootVedioPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }


        private static void mkdir(String dirPath) {
            File dir = new File(dirPath);
            // Also calls mkdirs when a plain file sits at that path.
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
        }
    }
