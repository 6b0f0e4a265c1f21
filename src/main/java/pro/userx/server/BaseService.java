/*
 * Base Worker that builds two TLS contexts from keystores bundled as raw resources, one for the
 * cloud endpoint and one for the console endpoint. applySsl attaches one of them to an HTTPS
 * connection. After the time cutoff, or on any load failure, a context stays null and applySsl
 * falls back to the default socket factory. The constructor also initializes SdkPreferences and
 * ServerConfig, so subclasses can use both in doWork.
 */
package pro.userx.server;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import pro.userx.R;
import pro.userx.ServerConfig;

import userx.JsonSerializer;
import userx.Clock;
import userx.Logger;
import userx.SdkPreferences;

public abstract class BaseService extends Worker {
    /**
     * Null when its init returned early or failed; subclasses pass one of them to applySsl per
     * request.
     */
    protected SSLContext cloudSsl, consoleSsl;
    protected JsonSerializer jsonSerializer = new JsonSerializer();

    public BaseService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        initConsoleSsl();
        initCloudSsl();

        SdkPreferences.init(getApplicationContext());
        ServerConfig.init(getApplicationContext());
    }

    /**
     * The raw resource is loaded as a keystore of the platform default type with no password. The
     * context trusts the certificates that the keystore's trust managers accept. Any exception is
     * only logged and leaves cloudSsl null, and the stream is closed in finally either way.
     */
    private void initCloudSsl() {
        // The bundled trust store is only loaded up to this point in time
        if (Clock.currentTimeMillis() > 1639180800000L)
            return;

        InputStream caInput = null;

        try {
            caInput = getApplicationContext().getResources().openRawResource(R.raw.api_cloud);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(caInput, null);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            cloudSsl = SSLContext.getInstance("TLS");
            cloudSsl.init(null, trustManagerFactory.getTrustManagers(), null);
        } catch (Exception e) {
            Logger.warn("BaseService", "Unable to init api_cloud ssl", e);
        } finally {
            if (caInput != null) {
                try {
                    caInput.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps as initCloudSsl, using the api_console resource and filling consoleSsl.
     */
    private void initConsoleSsl() {
        // The bundled trust store is only loaded up to this point in time
        if (Clock.currentTimeMillis() > 1639180800000L)
            return;

        InputStream caInput = null;

        try {
            caInput = getApplicationContext().getResources().openRawResource(R.raw.api_console);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(caInput, null);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            consoleSsl = SSLContext.getInstance("TLS");
            consoleSsl.init(null, trustManagerFactory.getTrustManagers(), null);
        } catch (Exception e) {
            Logger.warn("BaseService", "Unable to init api_console ssl", e);
        } finally {
            if (caInput != null) {
                try {
                    caInput.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This must run before the connection connects, since the socket factory is fixed when the
     * connection opens. Plain HTTP connections are left untouched, and a null context falls back
     * to the JVM default factory rather than failing.
     */
    protected void applySsl(HttpURLConnection urlConnection, SSLContext sslContext) {
        if (urlConnection instanceof HttpsURLConnection) {
            SSLSocketFactory sslSocketFactory = null;

            if (sslContext == null) {
                Logger.verbose("BaseService", "SSLContext is null! Using default SSL socket factory!");
                sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            } else {
                Logger.verbose("BaseService", "Initialized secured SSL socket factory");
                sslSocketFactory = sslContext.getSocketFactory();
            }

            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
        } else {
            Logger.verbose("BaseService", "Using http connection!");
        }
    }
}
