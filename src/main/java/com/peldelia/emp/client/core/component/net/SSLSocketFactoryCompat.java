package com.peldelia.emp.client.core.component.net;

import android.os.Build;

import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.Base64Utils;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The Class SSLSocketFactoryCompat.
 */
public class SSLSocketFactoryCompat extends SSLSocketFactory {

	/** The Constant KEY_STORE_TYPE_P12. */
	private static final String KEY_STORE_TYPE_P12 = "PKCS12";

	/** The Constant LOG_TAG. */
	private static final String LOG_TAG = "SSLSocketFactoryCompat";

	/** The base socket factory. */
	private static volatile SSLSocketFactoryCompat baseSocketFactory = null;

	/** The ssl context. */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	/**
	 * The Constructor.
	 * 
	 * @param truststore
	 *            the truststore
	 * @throws KeyManagementException
	 *             the key management exception
	 * @throws UnrecoverableKeyException
	 *             the unrecoverable key exception
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws KeyStoreException
	 *             the key store exception
	 */
	private SSLSocketFactoryCompat(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		// The parent gets the same store; the socket calls below go through sslContext instead.
		super(truststore);
		// 如果未指定信任库，则使用系统默认的信任库验证服务器证书
		if (truststore == null) {
			TrustManagerFactory tmFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmFactory.init((KeyStore) null);
			this.sslContext.init(null, tmFactory.getTrustManagers(), null);
		} else {
			TrustManagerFactory tmFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmFactory.init(truststore);
			this.sslContext.init(null, tmFactory.getTrustManagers(), null);
		}
	}

	/**
	 * The Constructor.
	 * 
	 * @param keystore
	 *            the keystore
	 * @param keystorePassword
	 *            the password
	 * @param truststore
	 *            the truststore
	 * @throws KeyManagementException
	 *             the key management exception
	 * @throws UnrecoverableKeyException
	 *             the unrecoverable key exception
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws KeyStoreException
	 *             the key store exception
	 */
	private SSLSocketFactoryCompat(KeyStore keystore, String keystorePassword,
			KeyStore truststore) throws KeyManagementException,
			UnrecoverableKeyException, NoSuchAlgorithmException,
			KeyStoreException {
		super(keystore, keystorePassword, truststore);
		KeyManagerFactory kmFactory = KeyManagerFactory
				.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// Runs even when keystore is null, so keystorePassword must not be null.
		kmFactory.init(keystore, keystorePassword.toCharArray());
		// With no keystore, no client key managers are used.
		KeyManager[] km = null != keystore ? kmFactory.getKeyManagers() : null;

		// 如果未指定信任库，但需要客户端证书，则使用系统默认的信任库验证服务器证书
		if (truststore == null) {
			TrustManagerFactory tmFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmFactory.init((KeyStore) null);
			this.sslContext.init(km, tmFactory.getTrustManagers(), null);
		} else {
			TrustManagerFactory tmFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmFactory.init(truststore);
			this.sslContext.init(km, tmFactory.getTrustManagers(), null);
		}
	}

	/**
	 * Gets the sSL socket factory.
	 * 
	 * @return the sSL socket factory
	 * @throws KeyManagementException
	 *             the key management exception
	 * @throws UnrecoverableKeyException
	 *             the unrecoverable key exception
	 * @throws NoSuchAlgorithmException
	 *             the no such algorithm exception
	 * @throws KeyStoreException
	 *             the key store exception
	 * @throws IOException
	 */
	public static SSLSocketFactoryCompat getSSLSocketFactory()
			throws KeyManagementException, UnrecoverableKeyException,
			NoSuchAlgorithmException, KeyStoreException, IOException {

		// Checked a second time only outside the lock, so two threads that both see null may each
		// build one factory; the last one written is kept.
		if (baseSocketFactory == null) {
			/*
			 * 成员方法是同步的，两次调用其实收到的sslsocketfactory是同一个 所以这里做同步操作，创建成员变量为静态
			 */
			synchronized (SSLSocketFactoryCompat.class) {
				ClientConfig clientConifg = ConfigManager.getClientConfig();
				String clientCertFile = clientConifg.getClientCertificateFile();
				boolean verifyServer = clientConifg.hasVerifyServer();

				// The four branches come from verifyServer and whether clientCertFile is set. When
				// the server need not be verified, the system default trust store is used.
				if ((verifyServer == false && Tools.isStrEmpty(clientCertFile))) {
					// 不需要客户端证书，使用系统默认信任库验证服务器证书
					baseSocketFactory = new SSLSocketFactoryCompat(null);
				} else if ((verifyServer == false && !Tools
						.isStrEmpty(clientCertFile))) {
					// 使用系统默认信任库验证服务器证书，并发送客户端证书
					String clientAuthPassword = clientConifg
							.getClientAuthPassword();
					// The stored password is Base64; its decoded bytes are turned into a string
					// with the platform charset.
					byte[] bPassword = Base64Utils
							.decodeToBytes(clientAuthPassword);
					String password = new String(bPassword);
					baseSocketFactory = new SSLSocketFactoryCompat(
							generateKeyStore(clientCertFile, password),
							password, null);
				} else if (Tools.isStrEmpty(clientCertFile)) {
					// 需要验证服务器证书，不需要客户端证书
					baseSocketFactory = new SSLSocketFactoryCompat(
							generateTrustStore());
				} else {
					// 需要验证服务器证书，也需要发送客户端证书
					String clientAuthPassword = clientConifg
							.getClientAuthPassword();
					byte[] bPassword = Base64Utils
							.decodeToBytes(clientAuthPassword);
					String password = new String(bPassword);
					baseSocketFactory = new SSLSocketFactoryCompat(
							generateKeyStore(clientCertFile, password),
							password, generateTrustStore());
				}
			}
		}

		return baseSocketFactory;
	}

	/** The protocols. */
	static String[] protocols = null;

	/** The cipher suites. */
	static String[] cipherSuites = null;

	static {
		// Probes a throwaway socket once, when the class loads, for the protocols and cipher
		// suites applied to every socket.
		try {
			// create a dummy socket used for inspection of supported method and
			// protocols
			SSLSocket socket;
			socket = (SSLSocket) SSLSocketFactory.getSocketFactory()
					.createSocket();
			if (socket != null) {
				List<String> protocolLst = new LinkedList<String>();
				String[] plist = socket.getSupportedProtocols();
				for (String s : plist) {
					// Any protocol whose name contains "SSL" is dropped, leaving only TLS
					// versions.
					if (!s.toUpperCase(Locale.getDefault())
							.contains("SSL")) {
						protocolLst.add(s);
					}
				}

				protocols = protocolLst.toArray(new String[protocolLst.size()]);

				// Below Lollipop, the preferred suites the device supports are added to those
				// already enabled; order is not kept because a HashSet is used.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					List<String> preferredCiphers = Arrays.asList(new String[] {
							"TLS_RSA_WITH_AES_256_GCM_SHA384",
							"TLS_RSA_WITH_AES_128_GCM_SHA256",
							"TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
							"TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
							"TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384",
							"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256",
							"TLS_ECHDE_RSA_WITH_AES_128_GCM_SHA256",
							"TLS_RSA_WITH_3DES_EDE_CBC_SHA",
							"TLS_RSA_WITH_AES_128_CBC_SHA",
							"TLS_RSA_WITH_AES_256_CBC_SHA",
							"TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA",
							"TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
							"TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA",
							"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA"
					});

					List<String> availableCiphers = Arrays.asList(socket
							.getSupportedCipherSuites());
					HashSet<String> preferred = new HashSet<String>(
							preferredCiphers);
					preferred.retainAll(availableCiphers);

					// add enabled ciphers
					preferred.addAll(new HashSet<String>(Arrays.asList(socket
							.getEnabledCipherSuites())));
					cipherSuites = preferred.toArray(new String[preferred
							.size()]);
				}
			}
		} catch (IOException e) {
			// A socket failure here is raised while the class loads, so the class can then not be
			// used.
			AppException.raise(e);
		}
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose)
			throws IOException {
		// Sockets come from sslContext, not the parent, so the key and trust managers chosen above
		// apply; the host name is verified as the parent does.
		SSLSocket socket = (SSLSocket) upgradeTLS(sslContext.getSocketFactory()
				.createSocket(s , host, port, autoClose));
		getHostnameVerifier().verify(host, socket);
		return socket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return upgradeTLS(sslContext.getSocketFactory()
				.createSocket());
	}

	/**
	 * Upgrade tls.
	 * 
	 * @param socket
	 *            the ssl socket
	 * @return the ssl socket
	 */
	private Socket upgradeTLS(Socket socket) {
		// Only SSL sockets are changed; anything else is returned as it is.
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			if (protocols != null) {
				sslSocket.setEnabledProtocols(protocols);
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (cipherSuites != null) {
					sslSocket.setEnabledCipherSuites(cipherSuites);
				}
			}
		}
		return socket;
	}

	/**
	 * Generate TrustStore.
	 * 
	 * @return the key store
	 * @throws IOException
	 */
	private static KeyStore generateTrustStore() throws IOException {
		KeyStore trustStore = null;

		try {
			// AndroidCAStore is a standard keyStore Android
			trustStore = KeyStore.getInstance("AndroidCAStore");
			// load the keyStore with null parameters
			trustStore.load(null);
		} catch (KeyStoreException e) {
			Log.e(LOG_TAG,
					"an error occurred during the creation of the new KeyStore");
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, "the required algorithm is not available");
		} catch (CertificateException e) {
			// Key store and algorithm errors only log and return null; certificate errors are
			// raised.
			AppException.raise("https " + e.getMessage());
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "the certificate file does not exist");
			AppException
					.raise("https the server certificate file does not exist");
		}
		return trustStore;
	}

	/**
	 * Generate KeyStore.
	 * 
	 * @param clientCertFile
	 *            the client certificate file
	 * @param password
	 *            the password
	 * @return the key store
	 * @throws IOException
	 */
	private static KeyStore generateKeyStore(String clientCertFile,
			String password) throws IOException {
		KeyStore keyStore = null;
		InputStream is = null;

		try {
			keyStore = KeyStore.getInstance(KEY_STORE_TYPE_P12);

			// Get the file input stream for certFile
			is = getFileInputStream(clientCertFile);
			// Key store and file errors only log, so null or an unloaded store may be returned.
			keyStore.load(is, password.toCharArray());
		} catch (KeyStoreException e) {
			Log.e(LOG_TAG,
					"an error occurred during the creation of the new KeyStore");
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "the certificate file does not exist");
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, "the required algorithm is not available");
		} catch (CertificateException e) {
			AppException
					.raise("https an error occurred during load the client certificate file");
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return keyStore;
	}

	/**
	 * Get the file input stream
	 * 
	 * @param path
	 *            the path of certificate file
	 * @return the file inputStream object
	 * @throws FileNotFoundException
	 *             file not found exception
	 */
	private static InputStream getFileInputStream(String path)
			throws FileNotFoundException {

		// The path is relative to the certificate directory, joined by plain concatenation.
		String coverPath = ResourceManager.getCertsDir() + path;

		InputStream in = FileUtil.getFileInputStream(coverPath);

		if (in == null) {
			// A missing file becomes FileNotFoundException, which generateKeyStore logs.
			throw new FileNotFoundException();
		}

		return in;
	}
}
