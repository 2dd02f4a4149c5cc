/*
 * Downloads one URL to one local file on a new background thread and reports progress and the
 * result through a DownFileProcess, posting each callback to the main looper. start writes the
 * file from byte zero; reStart asks the server for the bytes after the current file length and
 * appends them. stop sets a shared volatile flag that the copy loop checks before each read. Each
 * run ends with at most one callback: onSuccess or onFailure.
 */
package com.peldelia.emp.client.core.component.downfile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程把 url 下载到 localPath。start 重新下载，reStart 从已下载的长度续传（Range），
 * stop 停止（已下载部分保留）。进度按百分比变化回调，回调都在主线程。
 */
public class DownFile {

	private String url;
	private String localPath;
	private DownFileProcess process;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * This flag is volatile because stop runs on the caller's thread while the copy loop reads it
	 * on the download thread.
	 */
	private volatile boolean stopped = false;

	public DownFile(Context context, String url, String localPath, DownFileProcess process) {
		this.url = url;
		this.localPath = localPath;
		this.process = process;
	}

	public void start() {
		download(false);
	}

	public void reStart() {
		download(true);
	}

	public void stop() {
		stopped = true;
	}

	private void download(final boolean resume) {
		// The flag is cleared before the thread starts, so an earlier stop does not cancel a new
		// run.
		stopped = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(localPath);
					file.getParentFile().mkdirs();
					// The resume offset is the bytes already on disk, and only when resuming. For
					// example, with a 400-byte partial file, reStart requests "bytes=400-".
					long done = resume && file.exists() ? file.length() : 0;
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (done > 0) {
						conn.setRequestProperty("Range", "bytes=" + done + "-");
					}
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
						conn.disconnect();
						fail(code, "下载失败：" + code);
						return;
					}
					// A server that ignores Range answers 200 with the whole body, so the offset
					// is reset and the file is rewritten from the start.
					if (code == HttpURLConnection.HTTP_OK) {
						done = 0;
					}
					// The total is the offset plus the bytes still to come. For example, 400 + 600
					// = 1000. An unknown length (-1) with offset 0 gives -1, so no progress is
					// reported.
					long total = done + conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file, done > 0);
					byte[] buffer = new byte[8192];
					int len;
					int percent = -1;
					while (!stopped && (len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						// Progress is posted only when the whole-number percentage changes. This
						// caps progress callbacks at about 101 per run, whatever the buffer count.
						if (total > 0 && done * 100 / total != percent) {
							percent = (int) (done * 100 / total);
							progress((int) total, (int) done);
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// A stopped run sends neither success nor failure, and the partial file stays
					// for a later reStart.
					if (!stopped) {
						success(file);
					}
				} catch (Exception e) {
					// Any I/O or URL error is reported with code -1. The message is never null
					// because valueOf turns null into "null".
					fail(-1, String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	private void success(final File file) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				process.onSuccess(file);
			}
		});
	}

	private void fail(final int code, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				process.onFailure(code, msg);
			}
		});
	}

	private void progress(final int total, final int current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				process.loading(total, current);
			}
		});
	}
}
