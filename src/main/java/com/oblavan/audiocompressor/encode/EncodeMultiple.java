/*
 * Encodes a list of audio files one after another on a newly started thread. Each file becomes an
 * .m4a in the output folder, encoded by a single shared EncodeTask, and EncodeTask's events are
 * forwarded to Callback with the file index and total count added. Counters and byte totals are
 * fields that the thread resets at start and updates as files succeed or fail. cancel() sets a
 * flag and stops the current task; the loop checks the flag after each file, then reports onCancel
 * and onComplete.
 */
package com.oblavan.audiocompressor.encode;

import android.content.Context;
import android.util.Log;

import com.oblavan.audiocompressor.data.AudioFile;
import com.oblavan.filehelper.FileWrapper;

import org.apache.commons.io.FilenameUtils;

public class EncodeMultiple {

    private int count;
    private String filename;
    private int index;
    private int errorCount;
    private int successCount;
    private long processedLength;
    private long compressedLength;
    /**
     * This is volatile because cancel() sets it on the caller's thread and the encoding thread
     * reads it.
     */
    private volatile boolean cancel;
    private boolean complete;
    private long fileLength;
    private Context context;

    private FileWrapper inputFile;
    private FileWrapper outputFile;
    private EncodeTask encodeTask;

    /**
     * All progress state lives in fields and one EncodeTask is reused, so a second encode()
     * started while one is running would share the same counters and task.
     */
    EncodeMultiple(Context context){
        this.context = context;
        encodeTask = new EncodeTask();
    }

    public void encode(AudioFile[] audioFiles, String outputDir, EncodeOptions options, Callback callback){
        // Reset here, so a cancel that comes before the thread starts is not undone.
        cancel = false;
        new Thread(){
            @Override
            public void run() {
                // The counters are cleared at the start of each run, so the getters report only
                // the current batch.
                errorCount = 0;
                successCount = 0;
                processedLength = 0;
                compressedLength = 0;
                index = 0;
                complete = false;
                count = audioFiles.length;
                for(int i = 0; i < audioFiles.length; i++){
                    // The inner EncodeTask callbacks read the index field, not i, so it must be
                    // set before this file's encode call.
                    index = i;

                    String inputUri = audioFiles[i].getUri();
                    // a file that could not be prepared is skipped, the rest are still encoded
                    boolean prepared = true;
                    try {
                        inputFile = new FileWrapper(context, inputUri);
                        filename = inputFile.getName();
                        // A missing name is turned into an exception, so it goes through the same
                        // error reporting as any other preparation failure.
                        if (filename == null) throw new NullPointerException("Could not get file name");
                        fileLength = inputFile.length();
                        // The extension is dropped and ".m4a" added, so "song.mp3" becomes
                        // "song.m4a" in the output folder.
                        String basename = FilenameUtils.getBaseName(filename);
                        FileWrapper fileWrapper = new FileWrapper(context, outputDir);
                        outputFile = fileWrapper.createFile(basename + ".m4a");
                    }catch (Exception e){
                        String error = e.getMessage();
                        // Some exceptions have no message, so the full stack trace is sent instead
                        // and onError always gets text.
                        if(error == null) error = Log.getStackTraceString(e);
                        errorCount++;
                        // A file that fails here gets onError but no onStart or onFinish. It still
                        // counts toward count and errorCount.
                        callback.onError(index, count, error);
                        prepared = false;
                    }

                    if(prepared) {
                        encodeTask.encode(context, inputFile, outputFile, options, new EncodeTask.Callback(){

                            @Override
                            public void onStart() {
                                callback.onStart(index, count, filename);
                            }

                            @Override
                            public void onProgress(int progress, long timeProcessed, long fullDuration, long length) {
                                callback.onProgress(index, count, progress, timeProcessed, fullDuration, length);
                            }

                            @Override
                            public void onCancel() {
                                // A cancelled file's partial output is deleted, and neither
                                // counter changes.
                                outputFile.delete();
                            }

                            @Override
                            public void onSuccess(long size) {
                                successCount++;
                                // The input size is added only for files that succeed. For
                                // example, a 5,000,000-byte input encoded to 1,200,000 bytes adds
                                // those amounts to the two totals.
                                processedLength += fileLength;
                                compressedLength += size;
                                callback.onSuccess(index, count, outputFile.getUri().toString());
                            }

                            @Override
                            public void onError(String error) {
                                // A failed output file is deleted so no incomplete .m4a is left in
                                // the folder.
                                outputFile.delete();
                                errorCount++;
                                callback.onError(index, count, error);
                            }

                            @Override
                            public void onFinish() {
                                callback.onFinish(index, count, errorCount, successCount, processedLength, compressedLength);
                            }

                            @Override
                            public void onLog(String log) {

                            }
                        });
                    }

                    // The flag is checked only after the current file's encode call, so the
                    // remaining files are skipped. onCancel receives the index of the last file
                    // attempted.
                    if(cancel){
                        callback.onCancel(index, count);
                        break;
                    }
                }
                // complete is set before onComplete fires. The last argument tells the listener
                // whether the batch stopped because of cancel().
                complete = true;
                callback.onComplete(errorCount, successCount, processedLength, compressedLength, cancel);
            }
        }.start();
    }

    /**
     * The flag is set before the task is stopped, so the loop sees it when the current file's
     * encode call returns and does not move on to the next file.
     */
    public void cancel(){
        cancel = true;
        encodeTask.cancel();
    }

    public long getCompressedLength() {
        return compressedLength;
    }

    public int getCount() {
        return count;
    }

    public EncodeTask getEncodeTask() {
        return encodeTask;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public String getFilename() {
        return filename;
    }

    public int getIndex() {
        return index;
    }

    public long getProcessedLength() {
        return processedLength;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public boolean isCancel() {
        return cancel;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * fileIndex is 0-based and filesCount is the array length. onComplete is called once per
     * encode() call, after all other events, from the background thread.
     */
    public interface Callback {
        void onStart(int fileIndex, int filesCount, String filename);
        void onProgress(int fileIndex, int filesCount, int progress, long timeProcessed, long fullDuration, long length);
        void onCancel(int fileIndex, int filesCount);
        void onSuccess(int fileIndex, int filesCount, String outputUri);
        void onError(int fileIndex, int filesCount, String error);
        void onFinish(int fileIndex, int filesCount, int errorCount, int successCount, long processedLength, long compressedLength);
        void onComplete(int errorCount, int successCount, long processedLength, long compressedLength, boolean cancel);
    }

}
