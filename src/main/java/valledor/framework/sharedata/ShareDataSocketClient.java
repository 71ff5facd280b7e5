/*
 * Blocking one-shot TCP client: the constructor connects, sendMessage writes one line and waits
 * for one reply line, and close releases the socket. Connection failures are logged and leave
 * socket null. After that, sendMessage returns an empty string and close does nothing, so callers
 * can always call both in sequence.
 */
package valledor.framework.sharedata;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import valledor.framework.common.Logger;

public final class ShareDataSocketClient {
   private static Logger LOG = Logger.create("ShareDataClientSocket");
   Socket socket;

   public ShareDataSocketClient(String site, int port) {
      try {
         // new Socket connects at once and blocks until the connection succeeds or fails.
         this.socket = new Socket(site, port);
         LOG.info("Client is created! site:" + site + " port:" + port);
      } catch (UnknownHostException e) {
         Log.e("ShareDataClientSocket", "SAF-A Exception:560004");
         e.printStackTrace();
      } catch (IOException e) {
         Log.e("ShareDataClientSocket", "SAF-A Exception:560001");
         e.printStackTrace();
      }

   }

   public final String sendMessage(String message) {
      LOG.info("sendMsg...start, msg: " + message);
      if(this.socket == null) {
         return "";
      } else {
         LOG.info("mClient.port: " + this.socket.getPort() + ", mClient.ip: " + new String(this.socket.getInetAddress().getAddress()));

         try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
            PrintWriter writer = new PrintWriter(this.socket.getOutputStream());
            // the peer reads line by line, so line breaks inside the message are escaped
            writer.println(message.replace("\n", "\\n"));
            writer.flush();
            // Blocks until the peer answers with a line; returns null if the peer closes the
            // connection first.
            return reader.readLine();
         } catch (IOException e) {
            Log.e("ShareDataClientSocket", "SAF-A Exception:560002");
            e.printStackTrace();
            // I/O errors during the send or the receive also yield an empty string.
            return "";
         }
      }
   }

   public final void close() {
      if(this.socket == null) {
         return;
      }
      try {
         // Closing the socket also closes the reader and writer streams opened on it.
         this.socket.close();
      } catch (IOException e) {
         Log.e("ShareDataClientSocket", "SAF-A Exception:560003");
         e.printStackTrace();
      }

   }
}
