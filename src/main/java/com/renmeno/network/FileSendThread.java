/*
 * Sends a named file to the remote side in chunks of at most 8000 bytes. Each chunk goes as a
 * file_get XML message followed by a binary payload on the session's message channel. It stops
 * quietly when fileTransferCancelled is set. On a ClientException, including an unexpected
 * disconnect, it sends a file_error message for the same name instead. The stream channel is
 * closed on every exit from the transfer.
 */
package com.renmeno.network;

import com.renmeno.clientAPI.StreamChannel;
import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;
import com.renmeno.error.ClientException;

final class FileSendThread extends Thread
{
    final RelayClient session;
    final String fileName;
    
    FileSendThread(final RelayClient session, final String fileName) {
        this.session = session;
        this.fileName = fileName;
    }
    
    @Override
    public final void run() {
        final StreamChannel channel = this.session.factory.createStreamChannel();
        try {
            try {
                channel.open(this.fileName, "r");
                final long fileSize = channel.getSize();
                System.out.println("File size " + fileSize);
                // Worked sizes: 20000 bytes gives remainder 4000 and three chunks of 8000, 8000
                // and 4000. 16000 gives two full chunks. 5000 gives one chunk and a 5000-byte
                // buffer. An empty file gives no chunks, so nothing is sent.
                final long remainder = fileSize % 8000L;
                final long chunkCount = fileSize / 8000L + ((remainder > 0L) ? 1 : 0);
                // One buffer, sized to the largest chunk, is reused for every chunk.
                final int bufferSize = (int)((chunkCount > 1L) ? 8000L : fileSize);
                final byte[] buffer = new byte[bufferSize];
                long chunkIndex = 0L;
                while (chunkIndex < chunkCount) {
                    // Cancelling returns without any message to the remote side; only the finally
                    // block runs.
                    if (this.session.fileTransferCancelled) {
                        AppLogger.debug("cancel send file to CSR");
                        return;
                    }
                    // Thrown so that the catch below reports file_error to the remote side.
                    if (this.session.connectionState.isUnexpectedDisconnect()) {
                        throw new ClientException("Cancel due to unexpected disconnect");
                    }
                    final int chunkSize;
                    // the last chunk carries the remainder, or a full buffer when the size divides evenly
                    if (chunkIndex == chunkCount - 1L && remainder > 0L) {
                        chunkSize = (int) remainder;
                    }
                    else {
                        chunkSize = bufferSize;
                    }
                    final XmlWriter xmlBuilder = new XmlWriter();
                    xmlBuilder.startTag("msg");
                    xmlBuilder.startTag("header");
                    xmlBuilder.appendEscapedText("file_get");
                    xmlBuilder.endTag("header");
                    xmlBuilder.startTag("name");
                    xmlBuilder.appendEscapedText(this.fileName);
                    xmlBuilder.endTag("name");
                    xmlBuilder.startTag("chunk");
                    // Chunk position is one-based, for example 2,3 for the second of three.
                    xmlBuilder.appendEscapedText(chunkIndex + 1L + "," + chunkCount);
                    xmlBuilder.endTag("chunk");
                    xmlBuilder.startTag("binary_payload_size");
                    xmlBuilder.appendInt(chunkSize);
                    xmlBuilder.endTag("binary_payload_size");
                    xmlBuilder.endTag("msg");
                    // The header states chunkSize, so exactly that many bytes are read into the
                    // buffer and passed with the message.
                    channel.readInto(buffer, chunkSize);
                    this.session.messageChannel.sendWithPayload(xmlBuilder.toString(), chunkSize, buffer);
                    ++chunkIndex;
                }
            }
            catch (ClientException ex) {
                // A failure to send the error message is only logged. Exceptions other than
                // ClientException are not caught here and leave run after the channel is closed.
                try {
                    final XmlWriter errorBuilder = new XmlWriter();
                    errorBuilder.startTag("msg");
                    errorBuilder.startTag("header");
                    errorBuilder.appendEscapedText("file_get");
                    errorBuilder.endTag("header");
                    errorBuilder.startTag("name");
                    errorBuilder.appendEscapedText(this.fileName);
                    errorBuilder.endTag("name");
                    errorBuilder.emptyTag("file_error");
                    errorBuilder.endTag("msg");
                    this.session.messageChannel.send(errorBuilder.toString());
                }
                catch (Exception sendError) {
                    AppLogger.warnWithCause("sendFileToCSR", sendError);
                }
            }
        }
        finally {
            try {
                channel.close();
            }
            catch (ClientException closeError) {
                AppLogger.warnWithCause("file.close", closeError);
            }
        }
    }
}
