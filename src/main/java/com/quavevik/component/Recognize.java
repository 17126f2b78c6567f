/*
 * Records 16-bit mono PCM from the microphone at 11025 Hz into a file on external storage,
 * rewrites that file in place as WAV, and posts it with fixed form fields to a speech recognition
 * server as a multipart request, returning the reply text. startRecording starts a thread that
 * reads AudioRecord buffers into the file while the volatile isRecording flag stays true.
 * stopRecording clears the flag, joins that thread, releases the recorder and then adds the WAV
 * header. getFilename is the only source of the path, so recording, conversion and upload all use
 * the same file, chosen by title. startRecognizing joins its worker thread, so the caller waits
 * for the server reply.
 */
package com.quavevik.component;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.quavevik.ccmodel.AShared;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;

// 음성 녹음 및 인식 클래스
public class Recognize {
	private static final String AUDIO_RECORDER_FOLDER = "raw";
	/**
	 * Used as the file name only when title is empty; otherwise the file is named after title.
	 */
	private static final String AUDIO_RECORDER_FILE = "sample.wav";
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	/**
	 * With 16-bit mono samples this gives 11025 * 2 = 22050 bytes per second, the byte rate
	 * written into the WAV header; the AUDIOSAMPLE form field sends the same rate to the server.
	 */
	private static final int RECORDER_SAMPLERATE = 11025;

	/**
	 * 음성 인식 서버 URL
	 */
	private static String serviceDomain = "http://speech.books.example/";
	/**
	 * Built once when the class loads, so assigning serviceDomain later does not change postUrl.
	 */
	private static String postUrl = serviceDomain
			+ "PendantServer3Tier/PendantAsr";

	private static String CRLF = "\r\n";
	private static String twoHyphens = "--";
	/**
	 * Opens every multipart part as "--" + boundary and ends the body with "--" + boundary + "--";
	 * it must equal the boundary named in the Content-Type header.
	 */
	private static String boundary = "*****mgd*****";

	private AudioRecord recorder = null;
	private Thread recordingThread = null;
	private Thread recognizingThread = null;

	/**
	 * Open only while runRecognizing is sending the request; writeFormField and writeFileField
	 * write into it and need it to be non-null.
	 */
	private DataOutputStream dataStream = null;

	/**
	 * Set once in the constructor; it sizes both the recorder's internal buffer and each chunk
	 * read in writeAudioDataToFile.
	 */
	private int bufferSize = 0;
	/**
	 * volatile so the recording thread sees the false written by stopRecording or pauseRecording
	 * and leaves its loop.
	 */
	private volatile boolean isRecording = false;
	/**
	 * Written by the recognizing thread and read by startRecognizing after join, which makes the
	 * written value visible to the caller.
	 */
	public String strRecResult = "";
	public String title = "";
	public String originalPath="";

	/**
	 * section becomes title, which getFilename uses to choose the file path for every later step.
	 */
	public Recognize(String section) {
		title = section;
		Log.d("Highlights", "\ufffd\ufffd\ufffd\ufffd" + section);
		/**
		 * getMinBufferSize : AudioQuality 설정이 가능한 minimum buffer size를 구함 return
		 * bytes : size of the minimum buffer size int
		 * getMinBufferSize(int sampleRateInHz, int channelConfig, int
		 * audioFormat)
		 */
		bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE,
				RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
	}

	/**
	 * 마이크 녹음을 시작하고 녹음 데이터를 파일로 쓰는 thread 실행
	 */
	public void startRecording() {
		// Each call creates a new AudioRecord with the buffer size computed in the constructor.
		Log.d("Highlights", "startRecording start");
		/**
		 * MediaRecorder.AudioSource.MIC 기본 마이크로 녹음
		 * public AudioRecord (int audioSource, int sampleRateInHz, int
		 * channelConfig, int audioFormat, int bufferSizeInBytes)
		 */
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				RECORDER_SAMPLERATE, RECORDER_CHANNELS,
				RECORDER_AUDIO_ENCODING, bufferSize);

		/**
		 * 녹음 시작. 초기화되지 않은 상태이면 예외 발생
		 */
		try {
			// A failed start is only logged; the flag is still set and the writer thread still
			// starts.
			recorder.startRecording();
		} catch (Exception e) {
			Log.d("Highlights", "error:" + e.getMessage());
		}
		Log.d("Highlights", "startRecording start3");
		// Set before the thread starts, so the writer loop's first check already sees true.
		isRecording = true;
		/**
		 * 녹음 thread 생성, 시작
		 */
		recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on its own thread, so startRecording returns while the capture goes on.
				writeAudioDataToFile();
			}
		}, "AudioRecorder Thread");
		recordingThread.start();
		Log.d("Highlights", "startRecording end");
	}

	private void writeAudioDataToFile() {
		/**
		 * 녹음 버퍼 선언
		 */
		byte[] data = new byte[bufferSize];
		Arrays.fill(data, (byte) 0);

		/**
		 * 외부 저장소 경로
		 */
		String filename = getFilename();
		// If the file cannot be opened, os stays null, nothing is recorded and the thread ends at
		// once.
		FileOutputStream os = null;

		Log.d("Highlights", "startRecording start4" + filename);
		try {
			// Opening the path truncates it, so each recording replaces the previous file.
			os = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		/** 스트림 쓰기 */
		if (null != os) {
			/** 녹음 중이면 루프 진행 */
			
			
			while (isRecording) {
				/**
				 * 버퍼 크기만큼 data 읽어옴
				 * read(byte[] audioData, int offsetInBytes, int sizeInBytes)
				 * return int : the number of bytes that were read or
				 * AudioRecord.ERROR_INVALID_OPERATION : if the object wasn't
				 * properly initialized, or AudioRecord.ERROR_BAD_VALUE :
				 * if the parameters don't resolve to valid data and indexes.
				 */
				int read = recorder.read(data, 0, bufferSize);
				
				
				// Reads that return ERROR_INVALID_OPERATION, as from a recorder that was not
				// initialized, are not written.
				if (AudioRecord.ERROR_INVALID_OPERATION != read) {
					try {
						/** stream에 data write */
						os.write(data);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				// Reached only after isRecording turns false, so the file is closed before
				// stopRecording's join returns.
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopRecording() throws InterruptedException {
		Log.d("Highlights", "stopRecording start");
		if (null != recorder) {
			// Order matters: clearing the flag and joining first means no read is still running
			// when the recorder is released, and the file is closed before ConvertPcmToWav reopens
			// it.
			isRecording = false;
			// the recording thread finishes its last read and closes the file first
			recordingThread.join();
			recorder.stop();
			recorder.release();
			recorder = null;
			recordingThread = null;
		}
		Thread.sleep(100);
		Log.d("Highlights", "ConvertPcmToWav before");
		// Runs even when no recorder existed, in which case it converts whatever file is already
		// at the path.
		ConvertPcmToWav(getFilename());
		Log.d("Highlights", "stopRecording end");
	}
	/**
	 * Stops the capture in the same way as stopRecording but adds no WAV header, so the file stays
	 * raw PCM.
	 */
	public void pauseRecording() throws InterruptedException {
		Log.d("Highlights", "stopRecording start");
		if (null != recorder) {
			isRecording = false;
			// the recording thread finishes its last read and closes the file first
			recordingThread.join();
			recorder.stop();
			recorder.release();
			recorder = null;
			recordingThread = null;
		}
		Log.d("Highlights", "stopRecording end");
	}
	

	/**
	 * 녹음 파일의 외부 저장소 절대 경로를 구함
	 */
	public String getFilename() {
		String filepath = Environment.getExternalStorageDirectory().getPath();
		Log.d("Highlights", "filepath:"+filepath);
		
		// 글자 크기 세팅
		SharedPreferences pref = AShared
				.getInstance().getPref();
		// Falls back to 20 when no size is stored; every call also pushes that size into AShared,
		// and this method runs several times per recording and upload.
		int size = pref.getInt("SubtitleSize", 20);
		AShared.getInstance().setSubtitleFontSize(size);
		
		// 사용자 정보 조회 (결과는 사용하지 않음)
		pref.getInt("code", -1);
		pref.getString("ID", "null");
		pref.getString("memberCode", "null");
		pref.getString("schoolCode", "null");
		pref.getString("memberClassCode", "null");
		File file = new File(filepath);
		// 폴더가 없다면 새로 생성...
		if (!file.exists()) {
			// Only the storage root is created here; the Download/Highlights folders below it must
			// already exist for the file to open.
			file.mkdirs();
		}
		
		String tempPath = "";
		// 학습에서 들어왔을 경우
		if (title.equals("")) {
			// With an empty title the path is <root>/Download/Highlights/sample.wav; with title
			// "Ch1" it is <root>/Download/Highlights/Ch1/Ch1.wav.
			tempPath = file.getAbsolutePath() + "/Download/Highlights/"
					+ AUDIO_RECORDER_FILE;
		}
		// 마이북, 인물콘텐츠, 작품콘텐츠, 활동콘텐츠일 경우
		else {
			tempPath = file.getAbsolutePath() + "/Download/Highlights/" + title
					+ "/" + title + ".wav";
		}
		Log.d("Highlights", "tempPath:" + tempPath);
		return tempPath;
	}

	/**
	 * 녹음 파일의 형식 변환. (PCM -> WAV)
	 */
	private void ConvertPcmToWav(String strFilePath) {
		Log.d("Highlights", "ConvertPcmToWav start");

		try {
			FileInputStream streamin = new FileInputStream(strFilePath);
			/**
			 * 파일 길이 구함
			 */
			long totalAudioLen = streamin.getChannel().size();
			// The whole PCM file is held in memory, and its length is cast to int.
			int numBytesToRead = (int) totalAudioLen;
			byte[] FileData = new byte[numBytesToRead];

			/**
			 * 파일 전체를 읽을 때까지 반복해서 읽음
			 */
			while (numBytesToRead > 0) {
				int numBytesRead = streamin.read(FileData, 0,
						(int) totalAudioLen);
				numBytesToRead -= numBytesRead;
			}

			streamin.close();
			/**
			 * WAV 포맷을 위한 변환. 해당 포맷 기준이 되는 헤더 쓰기
			 */
			FileOutputStream streamout = new FileOutputStream(strFilePath);
			// RIFF chunk size is the file length minus 8 bytes: 44 - 8 = 36 plus the audio, so
			// 22050 bytes of audio (one second) give 22086.
			long totalDataLen = totalAudioLen + 36;
			long sampleRate = RECORDER_SAMPLERATE;
			int numChannels = 1;
			// 11025 samples per second times 2 bytes per mono 16-bit sample gives 22050.
			long byteRate = RECORDER_SAMPLERATE * 2;

			/** 헤더 쓰기 */
			WriteWaveFileHeader(streamout, totalAudioLen, totalDataLen,
					sampleRate, numChannels, byteRate);

			/** 실제 데이터 쓰기 */
			streamout.write(FileData, 0, FileData.length);

			streamout.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("Highlights", "ConvertPcmToWav end");
	}

	/**
	 * 음성 레코더를 사용하여 녹음된 오디오 파일에 WAV 용으로 설정하기 위해 필요한 헤더를 구함
	 * 
	 * @param totalAudioLen
	 *            녹음된 파일 길이
	 * @param longSampleRate
	 *            : 11025Hz
	 * @param channels
	 * @param byteRate
	 */
	private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen,
			long totalDataLen, long longSampleRate, int channels, long byteRate)
			throws IOException {
		// The 44-byte header stores each multi-byte field little-endian by shifting and masking;
		// block align is channels * 16 / 8, which is 2 for mono. Lengths above 32 bits lose their
		// high bytes.
		byte[] header = { 0x52, 0x49, 0x46, 0x46,
				(byte) (totalDataLen & 0xff), (byte) ((totalDataLen >> 8) & 0xff),
				(byte) ((totalDataLen >> 16) & 0xff),
				(byte) ((totalDataLen >> 24) & 0xff),
				0x57, 0x41, 0x56, 0x45,
				0x66, 0x6d, 0x74, 0x20,
				0x10, 0x00, 0x00, 0x00,
				0x01, 0x00, (byte) channels, 0x00,
				(byte) (longSampleRate & 0xff), (byte) ((longSampleRate >> 8) & 0xff),
				(byte) ((longSampleRate >> 16) & 0xff),
				(byte) ((longSampleRate >> 24) & 0xff),
				(byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff),
				(byte) ((byteRate >> 16) & 0xff),
				(byte) ((byteRate >> 24) & 0xff),
				(byte) (channels * 16 / 8), 0x00,
				0x10, 0x00,
				0x64, 0x61, 0x74, 0x61,
				(byte) (totalAudioLen & 0xff), (byte) ((totalAudioLen >> 8) & 0xff),
				(byte) ((totalAudioLen >> 16) & 0xff),
				(byte) ((totalAudioLen >> 24) & 0xff) };
		out.write(header);
	}

	/**
	 * 음성인식 서버와 통신설정
	 */
	public String startRecognizing(final String strGrammar)
			throws MalformedURLException, IOException, InterruptedException {
		// The call blocks until the upload and reply finish. An exception that escapes
		// runRecognizing is only logged, and strRecResult then keeps its previous value.
		Log.d("Highlights", "startRecognizing start");
		recognizingThread = new Thread(new Runnable() {
			public void run() {
				try {
					strRecResult = runRecognizing(strGrammar);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					Log.d("kwak", e.getMessage());
				} catch (IOException e) {
					Log.d("kwak", e.getMessage());
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "Recognizing Thread");
		recognizingThread.start();
		recognizingThread.join();
		return strRecResult;
	}

	/**
	 * Writes one text part; any error is printed and swallowed, so the request goes on without
	 * that part.
	 */
	private void writeFormField(String fieldName, String fieldValue) {
		try {
			dataStream.writeBytes(twoHyphens + boundary + CRLF);
			dataStream.writeBytes("Content-Disposition: form-data; name=\""
					+ fieldName + "\"" + CRLF);
			dataStream.writeBytes(CRLF);
			dataStream.writeBytes(fieldValue);
			dataStream.writeBytes(CRLF);
		} catch (Exception e) {
			System.out
					.println("GeoPictureUploader.writeFormField: got: "
							+ e.getMessage());
		}
	}

	/**
	 * Copies the stream in chunks of at most 1024 bytes, sized from available().
	 */
	private void writeFileField(String fieldName, String fieldValue,
			String type, FileInputStream fis) {
		try {
			dataStream.writeBytes(twoHyphens + boundary + CRLF);
			dataStream.writeBytes("Content-Disposition: form-data; name=\""
					+ fieldName + "\";filename=\"" + fieldValue + "\"" + CRLF);
			dataStream.writeBytes("Content-Type: " + type + CRLF);
			dataStream.writeBytes(CRLF);

			/** create a buffer of maximum size */
			int bytesAvailable = fis.available();
			int maxBufferSize = 1024;
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];

			/** read file and write it into form... */
			int bytesRead = fis.read(buffer, 0, bufferSize);
			// The loop stops when read returns 0 or -1; once available() is 0 the chunk size is 0,
			// so read returns 0.
			while (bytesRead > 0) {
				dataStream.write(buffer, 0, bufferSize);
				bufferSize = Math.min(fis.available(), maxBufferSize);
				bytesRead = fis.read(buffer, 0, bufferSize);
			}
			// The CRLF ends the file part before the closing boundary.
			dataStream.writeBytes(CRLF);
		} catch (Exception e) {
			System.out
					.println("GeoPictureUploader.writeFormField: got: "
							+ e.getMessage());
		}
	}

	// 음성 처리정보를 사용하여 서버로 Request
	private String runRecognizing(String strGram)
			throws MalformedURLException, IOException, JSONException {
		String RecResult = "";

		try {
			/**
			 * 외부 저장소 절대 경로 .wav파일을 읽음
			 */
			FileInputStream fileInputStream = new FileInputStream(getFilename());
			/**
			 * 음성 인식 서버로 http 연결 설정
			 */
			URL connectURL = new URL(postUrl);
			HttpURLConnection conn = (HttpURLConnection) connectURL
					.openConnection();

			conn.setDoInput(true);// conn으로부터 데이터를 가져올 수 있음.
			conn.setDoOutput(true);// conn에서 데이터를 output 내보내는 것을 가능하게
									// 함
			conn.setUseCaches(false);// 캐시를 사용하지 않음
			conn.setRequestMethod("POST");// conn URL로의 요청 방법 설정

			/** set request headers */
			conn.setRequestProperty("User-Agent", "myGeodiary-V1");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + this.boundary);

			// URL로의 연결을 실제로 함.
			conn.connect();
			// conn으로부터 output 내보내기 스트림을 얻음.
			dataStream = new DataOutputStream(conn.getOutputStream());
			// 보낼 데이터 설정
			writeFormField("SENTENCE", strGram);// 검색할 문장...강의 목차 데이터
			// Fixed form values; AUDIOSAMPLE must match RECORDER_SAMPLERATE and AUDIOTYPE the WAV
			// written by ConvertPcmToWav.
			writeFormField("SEX", "0");
			writeFormField("AUDIOSAMPLE","11025");
			writeFormField("AUDIOTYPE", "WAV");
			writeFormField("RESULTTYPE", "XML");
			writeFormField("LANGUAGE", "E2");
			writeFormField("CID", "1234");
			// 음성 정보 전달
			writeFileField("AUDIO", getFilename(), "audio/wav", fileInputStream);

			Log.i("dataStream", strGram + ", " + getFilename());

			/** close streams */
			dataStream.writeBytes(twoHyphens + this.boundary + twoHyphens
					+ CRLF);

			// The request body is complete only after the closing boundary, flush and close; the
			// response is read after that.
			fileInputStream.close();
			dataStream.flush();
			dataStream.close();
			// Cleared so that a later writeFormField call cannot reach a closed stream.
			dataStream = null;

			/** 음성 인식 결과 받아옴 */
			RecResult = getResponse(conn);
			Log.d("Highlights RecResult", RecResult);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.d("Highlights", e.getMessage());
		} catch (IOException e) {
			Log.d("Highlights", e.getMessage());
		}
		// Stays empty when the file cannot be opened or the connection fails, because those
		// IOExceptions are caught above.
		return RecResult;
	}

	/**
	 * Reads the response one byte at a time and casts each byte to a char, so every byte becomes
	 * exactly one character of the result.
	 */
	private String getResponse(HttpURLConnection conn) {
		/** 서버 응답 결과 리턴 */
		Log.d("Highlights", "getResponse start");
		String reply = "";
		InputStream is = null;

		try {
			is = conn.getInputStream();
			StringBuffer sb = new StringBuffer();
			while (true) {
				int ch = is.read();
				if (ch == -1) {
					break;
				}
				sb.append((char) ch);
			}

			reply = sb.toString();
		}

		catch (Exception e) {
			// On any error reply stays empty, and the caller gets "".
			Log.e("Highlights", "AndroidUploader: " + e);
		}

		finally {
			try {
				// is is null if getInputStream threw; the NullPointerException is caught and
				// ignored.
				is.close();
			} catch (Exception ignore) {
			}
		}

		return reply;
	}

	/**
	 * 인식 결과 코드
	 */
	enum ReturnCode {
		success, // 성공
		noAudio, // 오디오가 없음
		unknown, // 알 수 없는 에러
		http201, http400, http401, http403, http404, http500
		// http error
	}

}
