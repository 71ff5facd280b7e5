/*
 * Coordinates loopback data sharing between apps. sendSharedData sends a pid-prefixed line to a
 * port. For received lines, checkSeeker confirms that the claimed pid listens on the port in its
 * /proc tcp6 table and maps it to a process name. That name must be a package offering
 * FrameworkConstants.SERVICE_ACTION, and then PeerChecker runs so that PeerCheckResponder can
 * compare signatures. The two handlers created here share the manager's context, seeker and
 * pending fields, while getDataByName reads a named file from the app's files directory.
 */
package valledor.framework.sharedata;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import valledor.framework.PeerChecker;
import valledor.framework.common.FrameworkConstants;
import valledor.framework.common.Logger;

public final class SharedDataManager {
   private static int DEFAULT_TIMEOUT_MS;
   public static String KEY_DATA_NAME;
   public static String KEY_PID;
   public static String KEY_SHARED_DATA;
   public static String KEY_SHARED_DATA_ALT;
   static Logger LOG;
   Context context;
   DataSeeker seeker;
   private boolean seeking;
   private Handler seekHandler;
   private Handler timerHandler;
   /**
    * Cleared by TimerHandler when it starts the end notification.
    */
   boolean pending;

   static {
      KEY_SHARED_DATA = "valledor.framework.data.KEY_SHARED_DATA";
      KEY_DATA_NAME = "valledor.framework.data.KEY_DATA_NAME";
      KEY_SHARED_DATA_ALT = "valledor.framework.data.KEY_SHARED_DATA";
      KEY_PID = "valledor.framework.KEY_PID";
      DEFAULT_TIMEOUT_MS = 10000;
      LOG = Logger.create("SharedDataManager");
   }

   public SharedDataManager(Context context) {
      // Both handlers use the no-argument Handler constructor, so the manager must be built on a
      // thread with a Looper, and their messages are handled on that thread.
      this.seekHandler = new SeekMessageHandler(this);
      this.timerHandler = new TimerHandler(this);
      this.context = context;
   }

   /**
    * Returns the name of the running process with this pid. Returns null when pid is not positive,
    * context is null or no running process matches.
    */
   private static String getProcessName(Context context, int pid) {
      if(pid > 0 && context != null) {
         Iterator<ActivityManager.RunningAppProcessInfo> iterator = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE))
               .getRunningAppProcesses().iterator();
         while(iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iterator.next();
            if(info.pid == pid) {
               return info.processName;
            }
         }
      }
      return null;
   }

   // Looks in the process' tcp6 table for a socket listening on the given port on the any-address.
   private static boolean checkSharedDataSeeker(int pid, int port) {
      LOG.info("checkSharedDataSeeker...start, pid: " + pid + ", port: " + port);
      File file = new File("/proc/" + pid + "/net/tcp6");
      LOG.info("path: " + file.getAbsolutePath() + ", file exist? " + file.exists() + ", file length: " + file.length());
      if(!file.exists()) {
         LOG.info("check file does not exist");
         return false;
      } else {
         // The file is read in 10240-byte chunks until read returns no more data, then split into
         // lines.
         byte[] buffer = new byte[10240];

         try (FileInputStream stream = new FileInputStream(file)) {
            int read = stream.read(buffer, 0, 10240);
            StringBuilder builder = new StringBuilder();
            while(read > 0) {
               builder.append(new String(buffer, 0, read));
               read = stream.read(buffer, 0, 10240);
            }

            String content = builder.toString();
            StringTokenizer lines = new StringTokenizer(content, "\n");
            // the first line holds the column headers
            if(TextUtils.isEmpty(lines.nextToken())) {
               return false;
            }

            while(lines.hasMoreElements()) {
               String line = lines.nextToken();
               StringTokenizer columns = new StringTokenizer(line, " ");
               String localAddress = null;
               int count;
               // Keeps the second whitespace-separated column, the local address; lines with fewer
               // than two columns are skipped.
               for(count = 0; count < 2 && columns.hasMoreElements(); ++count) {
                  localAddress = columns.nextToken();
               }

               if(count < 2) {
                  continue;
               }

               StringTokenizer addressParts = new StringTokenizer(localAddress, ":");
               if(!addressParts.hasMoreElements()) {
                  continue;
               }

               String ip = addressParts.nextToken();
               // an address without any digit other than '0' is the any-address
               boolean anyAddress = true;
               for(int index = 0; index < ip.length(); ++index) {
                  char ch = ip.charAt(index);
                  if((ch > '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F')) {
                     anyAddress = false;
                     break;
                  }
               }

               if(anyAddress && addressParts.hasMoreElements()) {
                  String portText = addressParts.nextToken();
                  LOG.info("ip: " + ip + ", port: " + portText);
                  if(!portText.startsWith("0x")) {
                     portText = "0x" + portText;
                  }

                  // The port is hexadecimal. For local address
                  // "00000000000000000000000000000000:1F90" the ip is all zeros and the port
                  // decodes to 8080.
                  int intPort = Integer.decode(portText);
                  LOG.info("intPort: " + intPort);
                  if(intPort > 0 && intPort == port) {
                     return true;
                  }
               }
            }
         } catch (FileNotFoundException e) {
            Log.e("SharedDataManager", "SAF-A Exception:570007");
            e.printStackTrace();
         } catch (IOException e) {
            Log.e("SharedDataManager", "SAF-A Exception:570006");
            e.printStackTrace();
         }

         // A read error, or the lack of any matching any-address line, means the process is not
         // accepted.
         return false;
      }
   }

   // the first 16 characters of a message carry the sender's pid in hex
   static String getHeader(String message) {
      return !TextUtils.isEmpty(message) && message.length() >= 16 ? message.substring(0, 16) : null;
   }

   /**
    * Returns everything after the 16-character header, or null for an empty message or one shorter
    * than 16 characters.
    */
   static String getBody(String message) {
      return !TextUtils.isEmpty(message) && message.length() >= 16 ? message.substring(16) : null;
   }

   public final String getDataByName(String dataName) {
      LOG.info("getDataByName...start, dataName: " + dataName);
      String directory = this.context.getFilesDir().getAbsolutePath();
      LOG.info("path: " + directory);
      String path = directory + "/" + dataName;
      File file = new File(path);
      if(file.exists()) {
         // The buffer is sized to the whole file and filled by a single read call, and the bytes
         // are decoded with the platform default charset. An empty file gives an empty string, and
         // read failures return null.
         byte[] buffer = new byte[(int)file.length()];
         String data = null;
         FileInputStream stream = null;

         try {
            stream = new FileInputStream(file);
            int read = stream.read(buffer);
            data = new String(buffer, 0, read);
         } catch (FileNotFoundException e) {
            Log.e("SharedDataManager", "SAF-A Exception:570002");
            e.printStackTrace();
         } catch (IOException e) {
            Log.e("SharedDataManager", "SAF-A Exception:570001");
            e.printStackTrace();
         } finally {
            try {
               if(stream != null) {
                  stream.close();
               }
            } catch (IOException e) {
               Log.e("SharedDataManager", "SAF-A Exception:570003");
               e.printStackTrace();
            }

         }

         return data;
      } else {
         LOG.info("file does not exist: " + file.getAbsolutePath());
         return null;
      }
   }

   /**
    * Reports 2000 to the callback unless several checks pass: the pid must listen on the port and
    * resolve to a running process name, and that name must be a package whose service answers
    * FrameworkConstants.SERVICE_ACTION. When they pass, the final result comes later from
    * PeerChecker through PeerCheckResponder. A null callback makes the call do nothing. The
    * process lookup uses the manager's context, while the package query and PeerChecker use the
    * passed one.
    */
   public final void checkSeeker(int pid, int port, Context context, SeekCallback callback) {
      boolean registered = false;
      if(callback != null) {
         LOG.info("checkSharedDataSeeker...start, pid: " + pid + ", port: " + port);
         String processName;
         if(checkSharedDataSeeker(pid, port)) {
            processName = getProcessName(this.context, pid);
         } else {
            processName = null;
         }

         // processName is null when the port check fails or no running process has the pid, so
         // both cases end in 2000 below.
         if(!TextUtils.isEmpty(processName)) {
            Intent intent = new Intent(FrameworkConstants.SERVICE_ACTION);
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);

            for(int index = 0; index < services.size(); ++index) {
               if(TextUtils.equals(services.get(index).serviceInfo.applicationInfo.packageName, processName)) {
                  registered = true;
                  break;
               }
            }

            if(!registered) {
               callback.onResult(2000);
               return;
            }

            new PeerChecker(context).check(processName, new PeerCheckResponder(this, processName, callback));
            return;
         }

         callback.onResult(2000);
      }
   }

   /**
    * Each call starts a new thread. A null message is ignored, and no result is reported to the
    * caller.
    */
   public final void sendSharedData(int port, String message) {
      LOG.info("sendSharedDataV2..start, original message: " + message);
      if(message != null) {
         (new Thread(new SendMessageTask(this, port, message))).start();
      }
   }
}
