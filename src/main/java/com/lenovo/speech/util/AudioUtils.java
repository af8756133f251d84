/*
 * Turns a raw PCM file into a WAV file by writing a 44-byte RIFF header and then copying the PCM
 * bytes unchanged. The header always describes 16 kHz, mono, 16-bit PCM from the class constants,
 * so the input must already be in that format. convertPcmToWav sizes the header from the input
 * file length and gets it from getWavHeader. Errors are printed and swallowed, so callers get no
 * failure signal and may be left with a partial output file.
 */
package com.lenovo.speech.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioUtils {

    public static final int WAV_HEADER_LENGTH = 44;
    public static final int SAMPLE_RATE = 16000;
    public static final short NUM_CHANNELS = 1;
    public static final int BITS_PER_SAMPLE = 16;

    public static void convertPcmToWav(String pcmPath, String wavPath) {
        FileInputStream in = null;
        FileOutputStream out = null;
        byte[] data = new byte[2048];
        try{
            in = new FileInputStream(pcmPath);
            out = new FileOutputStream(wavPath);

            // The channel size gives the whole input length up front, which the header needs
            // before any audio is copied.
            long pcmDataLength = in.getChannel().size();
            // For example, 32000 PCM bytes (one second at 16 kHz, mono, 16-bit) give 32036.
            long wavDataLength = pcmDataLength + WAV_HEADER_LENGTH - 8;
            // The RIFF size field counts every byte after its own 8 bytes (the "RIFF" tag and the
            // size itself), which is why wavDataLength subtracts 8.
            byte[] wavHeader = getWavHeader(pcmDataLength, wavDataLength);
            out.write(wavHeader, 0, WAV_HEADER_LENGTH);

            // Copies in 2048-byte chunks until read returns -1; the last read may fill only part
            // of the buffer, so only count bytes are written each time.
            int count = in.read(data);
            while(count != -1) {
                out.write(data, 0, count);
                count = in.read(data);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(in != null)
                    in.close();
                if( out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过PCM数据长度和wav数据长度生成44字节的wav头部数组
     * @param pcmDataLength PCM数据长度
     * @param wavDataLength WAV数据长度
     * @return 44字节的wav头部
     */
    public static byte[] getWavHeader(long pcmDataLength, long wavDataLength) {
        // Every multi-byte field is written little-endian, low byte first, and takes only the low
        // 32 bits of its long value.
        long longTotalDataLen = wavDataLength;
        long longSampleRate = SAMPLE_RATE;
        int channels = NUM_CHANNELS;
        // With the constants this is 16000 * 1 * (16 / 8) = 32000 bytes per second.
        long byteRate = SAMPLE_RATE * channels * (BITS_PER_SAMPLE / 8);

        byte[] header = new byte[44];
        //RIFF
        header[0] = 'R'; // RIFF/WAVE header
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';

        //文件长度
        header[4] = (byte) (longTotalDataLen & 0xff);
        header[5] = (byte) ((longTotalDataLen >> 8) & 0xff);
        header[6] = (byte) ((longTotalDataLen >> 16) & 0xff);
        header[7] = (byte) ((longTotalDataLen >> 24) & 0xff);

        //固定属性WAVE
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        // Subchunk1ID
        header[12] = 'f'; // 'fmt ' chunk
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';

        //Subchunk1Size，值为16表示音频数据编码格式为PCM，否则为其他格式
        header[16] = 16;
        //Subchunk1Size占四字节，其他三字节为0
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;

        //AudioFormat，1表示音频数据编码格式为PCM
        header[20] = 1; // format = 1
        header[21] = 0;

        //NumChannels，1表示单声道
        header[22] = (byte) channels;
        header[23] = 0;

        //SampleRate，每秒采样数
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);

        //ByteRate = SampleRate * NumChannels * BitsPerSample/8
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);

        //BlockAlign = NumChannels * BitsPerSample/8
        header[32] = (byte) (channels * (BITS_PER_SAMPLE / 8));
        header[33] = 0;

        //采样bit数量
        header[34] = (byte) BITS_PER_SAMPLE;
        header[35] = 0;

        //Subchunk2ID
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';

        //pcm数据长度
        header[40] = (byte) (pcmDataLength & 0xff);
        header[41] = (byte) ((pcmDataLength >> 8) & 0xff);
        header[42] = (byte) ((pcmDataLength >> 16) & 0xff);
        header[43] = (byte) ((pcmDataLength >> 24) & 0xff);

        return header;
    }

}
