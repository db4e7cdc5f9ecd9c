package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class Base64Encoder {
    /**
     * Standard base64 alphabet as ASCII codes: A-Z, a-z, 0-9, '+' and '/'.
     */
    protected final byte[] alphabet = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};


       /**
        * Padding symbol appended to incomplete groups.
        */
       protected byte padding = (byte) '=';

       /**
        * Indexed by ASCII code, so 128 entries cover every alphabet byte; codes outside the
        * alphabet stay 0.
        */
       final protected byte decodeTable[] = new byte[128];

       protected void buildDecodeTable() {
          for (int i = 0; i < alphabet.length; i++) {
             decodeTable[alphabet[i]] = (byte)i;
          }
       }

       //-----------------------------------------------------

       /**
        * Creates a new encoder using the standard base64 alphabet.
        */
       public Base64Encoder() {
          // Build the decoder table.
          buildDecodeTable();
       }


       /**
        * Writes the base64 form of the given bytes and returns the number of
        * characters written.
        */

      public int encode(byte data[], int offset, int length, OutputStream out)
                 throws IOException
      {
         // Number of bytes left over after the complete three byte groups.
         int mod = length % 3;

         // Number of bytes that form complete three byte groups.
         int maxPos = (length - mod);

         // Loop over the three byte groups and encode them...
         for (int pos = offset; pos < offset + maxPos; pos += 3) {
            // Three bytes make 24 bits, which are split into four 6-bit indexes from the high end.
            int tuple = (data[pos] & 0xFF) << 16 |  (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF);
            out.write(alphabet[(tuple >>> 18) & 0x3F]);
            out.write(alphabet[(tuple >>> 12) & 0x3F]);
            out.write(alphabet[(tuple >>> 6) & 0x3F]);
            out.write(alphabet[tuple & 0x3F]);
         }

         switch (mod) {
            // There was just a single byte in the input buffer.
            case 1: {
               // The last byte is split into two six bit values.
               int firstByte = (data[offset + maxPos] & 0xFF);
               int b0 = (firstByte >>> 2) & 0x3F;
               // The last 2 bits of the byte are padded with four zero bits.
               int b1 = (firstByte << 4) & 0x3F;
               out.write(alphabet[b0]);
               out.write(alphabet[b1]);
               out.write(padding);
               out.write(padding);
               break;
            }

            // There are two bytes in the input buffer.
            case 2: {
               int firstByte = (data[offset + maxPos] & 0xFF);
               int secondByte = (data[offset + maxPos + 1] & 0xFF);

               // Split the two bytes into three six bit values.
               int b0 = (firstByte >>> 2) & 0x3F;
               // 4 bits of the first byte and the high 4 bits of the second make the middle index.
               int b1 = ((firstByte << 4) | (secondByte >>> 4)) & 0x3F;
               int b2 = (secondByte << 2) & 0x3F;

               out.write(alphabet[b0]);
               out.write(alphabet[b1]);
               out.write(alphabet[b2]);
               out.write(padding);
               break;
            }
         }

         // Each started group gives 4 characters, padding included; 5 input bytes give 4 + 4 = 8.
         return (maxPos / 3) * 4 + ((mod == 0) ? 0 : 4);
      }
   }
