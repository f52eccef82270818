package unnamed;

import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * NanoMessage class to manipulate device messages
 */
public class NanoMessage {

    public final Crc crc = new Crc();

    public ByteBuffer message;




    /**
     * Creates a message with the specified size
     * @param size
     */
    public NanoMessage(int size){
        this.message = ByteBuffer.allocate(size);
    }

    /**
     * Creates a reply message to acknowledge message
     */
    public void buildReplyMessage(){
        Logger.log(Log.VERBOSE, "NanoMessage", "We set reply message for IAP2");
        // Frame layout is start byte 0x55, length byte 2, two zero bytes, then a one-byte CRC,
        // five bytes in all.
        this.message = ByteBuffer.allocate(5);
        this.message.put((byte) 0x55);
        this.message.put((byte) 0x02); //length
        this.message.put((byte) 0x00);
        this.message.put((byte) 0x00);
        this.crc.reset();
        // The CRC covers bytes 1 to 3 (length and the two zeros), leaving out the 0x55 start byte;
        // it must run after those bytes are put and before the CRC byte is appended.
        this.crc.update(this.message.array(),1,3);
        // Only the low 8 bits of the CRC value are kept, and this put fills the last of the five
        // allocated bytes.
        this.message.put((byte)this.crc.getValue());
    }


    /**
     * Returns message hex
     * @return Hex values in string of the whole message
     */
    public String toHex(){
        StringBuilder hex = new StringBuilder();
        // The position is saved and put back so that logging does not disturb a pending relative
        // read or write on the buffer.
        int position = message.position();
        message.rewind();
        // Absolute get(i) is used, so the whole capacity is printed whatever the current position
        // or limit.
        for (int i = 0; i < message.capacity(); i++) {
            hex.append(StringUtils.byteToHex(message.get(i)));
        }
        message.position(position);
        return hex.toString();
    }

    /**
     * Returns header hex
     * @return Hex values in string of the header
     */
    public String headerHex(){
        StringBuilder hex = new StringBuilder();
        int position = message.position();
        message.rewind();
        // A zero-capacity buffer is reported as text; a capacity of 1 still throws, because two
        // bytes are read.
        if(message.capacity() > 0 ) {
            for (int i = 0; i < 2; i++) {
                hex.append(StringUtils.byteToHex(message.get(i)));
            }
            message.position(position);
        } else {
            hex.append("empty message");
        }
        return hex.toString();
    }


    /**
     * Returns message command ID
     * @return Command ID byte value
     */
    public byte getCommandId() {
        // Both command-ID getters read the same absolute index 9 and ignore the short or long
        // layout.
        return this.message.get(9);
    }

    /**
     * Returns message command ID
     * @return Command ID byte value
     */
    public byte getCommandIdAlt() {
        return this.message.get(9);
    }

    /**
     * Returns byte at index position
     * @param index
     * @return byte value read
     */
    public byte getByteAt(int index){
        return this.message.get(index);
    }

    /**
     * Returns message payload type
     * @return Payload type byte value
     */
    public byte getPayloadType(){
        // An 0xFF 0x55 prefix shifts the payload type to index 4; it is checked before
        // isLongFormat, since that test reads byte 1, which here holds 0x55.
        if ((this.message.get(0) == (byte) 0xFF) && (this.message.get(1) == 0x55)){
            return this.message.get(4);
        }
        // In long format the two extra length bytes push the type from index 3 to index 5.
        if (isLongFormat()){
            return this.message.get(5);
        } else {
            return this.message.get(3);
        }
    }

    /**
     * Returns cpld hardware version of the object
     * @return 3 bytes array containing : Hardware version, Hardware subversion and build number
     */
    public byte[] getCpldVersion(){
        // getBodyLength is byte 1 minus 6, so a byte-1 value of 6 or less returns null.
        if (getBodyLength() > 0){
            byte[] cpldVersion = new byte[3];
            // These absolute reads move the buffer position to 18; the caller cannot rely on the
            // position afterwards.
            this.message.position(15);
            this.message.get(cpldVersion);
            return cpldVersion;
        } else {
            return null;
        }
    }

    /**
     * Returns the length of the data in the message
     * @return Length of the data in the message
     */
    public int getDataLength(){
        if (isLongFormat()) {
            // In long format, 7 header and trailer bytes are taken from the decoded length; short
            // format always reports 0.
            return getLength() - 7;
        } else {
            return 0;
        }
    }

    /**
     * Returns the device model
     * @return string containing the model and the serial number if present
     */
    public final String getModel(){
        if (getBodyLength() > 0) {
            // The model starts at index 18, so this length is body length minus 10; a body length
            // of 1 to 9 gives a negative size and throws.
            byte[] modelBytes = new byte[getBodyLength()-10];
            this.message.position(18);
            this.message.get(modelBytes);
            // The bytes may hold a model and a serial number separated by NUL; describeDevice
            // splits on it.
            return new String(modelBytes, StandardCharsets.UTF_8);
        } else {
            return null;
        }
    }

    /**
     * Return the body length of the object (excluding header and ids)
     * @return Length of the body of the message
     */
    public final int getBodyLength(){
        return (this.message.get(1) & 0xFF)-6;
    }

    /**
     * Returns message data length
     * @return Length of the whole message
     */
    public final int getLength() {
        int firstByte = this.message.get(1) & 0xFF;
        // After an 0xFF prefix the length byte moves from index 1 to index 2.
        if (this.message.get(0) == (byte) 0xFF){
            firstByte = this.message.get(2) & 0xFF;
        }
        if(firstByte == 0){
            // A zero length byte marks long format; getInt(0) is big-endian by default, so the low
            // 16 bits are bytes 2 and 3. For 55 00 01 2C the result is 0x012C = 300.
            return this.message.getInt(0) & 0xFFFF;
        }
        return firstByte;
    }

    /**
     * Returns the total length of the message
     * @return
     */
    public final int getTotalLength(){
        if(isLongFormat()){
            // The total adds the bytes outside the counted length: 5 for long format (start, zero
            // marker, two length bytes, CRC) and 3 for short (start, length, CRC).
            return getLength() + 5;
        } else {
            return getLength() + 3;
        }
    }

    /**
     * Returns message status
     * @return Status byte value
     */
    public byte getStatus() {
        return this.message.get(8);
    }

    /**
     * Returns command length and ID in one short
     * @return Command value as int
     */
    public int getCommandShort() {
        byte[] commandBytes = new byte[2];
        // Byte 10 becomes the high half and byte 9 the low half. With byte 9 = 0x01 and byte 10 =
        // 0x02, the result is 0x0201 = 513.
        commandBytes[0] = this.message.get(10);
        commandBytes[1] = this.message.get(9);
        return readUnsignedShort(commandBytes);
    }

    /**
     * Returns message data flag
     * @return Id byte value
     */
    public byte getIdByte(){
        return this.message.get(7);
    }

    /**
     * Returns sequence byte of the package
     * @return Sequence byte value
     */
    public byte getSequenceByte() {
        if(isLongFormat()) {
            return this.message.get(6);
        } else {
            return this.message.get(4);
        }
    }

    /**
     * Returns the status byte of the package
     * @return Status byte value
     */
    public byte getStatusByte(){
        if(isLongFormat()) {
            return this.message.get(7);
        } else {
            return this.message.get(5);
        }
    }

    /**
     * Returns the device software version
     * @return 3 bytes containing software major and minor revisions and build
     */
    public byte[] getSoftwareVersion(){
        if (getBodyLength() > 0){
            byte[] softVersion = new byte[3];
            this.message.position(12);
            this.message.get(softVersion);
            return softVersion;
        } else {
            return null;
        }
    }

    /**
     * Returns the device hardware version
     * @return 3 bytes containing hardware version, subversion and serie
     */
    public byte[] getHardwareVersion() {
        if(getBodyLength() > 0){
            byte[] hardVersion = new byte[3];
            this.message.position(9);
            this.message.get(hardVersion);
            return hardVersion;
        } else {
            return null;
        }
    }

    /**
     * Queue the usb request with a reference to current instance of the class and returns true if the request is
     * well queued
     * @param usbRequest
     * @return boolean, true if the request is correctly queued
     */
    public boolean queueUsbRequest(UsbRequest usbRequest){
        usbRequest.setClientData(this);
        // The whole capacity is offered to the transfer, and the client data lets the completion
        // handler find this instance again.
        return usbRequest.queue(this.message, this.message.capacity());
    }


    /**
     * Describes device features and return the message as a String formatted for the purpose
     * @return A string describing the device
     */
    public String describeDevice(){
        StringBuilder deviceInfos = new StringBuilder();
        deviceInfos.append("**************** Device infos *****************\n");
        // Each version getter moves the buffer position, and a null result is handed straight to
        // bytesToHex.
        deviceInfos.append("Hardware rev = " + StringUtils.bytesToHex(getHardwareVersion()) + "\n");
        deviceInfos.append("Software rev = " + StringUtils.bytesToHex(getSoftwareVersion()) + "\n");
        deviceInfos.append("CPLD rev = " + StringUtils.bytesToHex(getCpldVersion()) + "\n");
        String modelString = getModel();
        if(modelString != null){
            // The model field is split at NUL: the first part is the model, the second the serial
            // number.
            String[] model = modelString.split("\0");
            if(model.length > 0){
                deviceInfos.append("Colorcatch model : " + model[0] + "\n");
                if(model.length > 1){
                    deviceInfos.append("N° de série : " + model[1] + "\n");
                }

            }
        }
        deviceInfos.append("***********************************************\n");
        return deviceInfos.toString();
    }

    /**
     * Describe the current message as a string containing byte values, utility method when logging errors
     *
     * @return
     */
    @Override
    public String toString(){
        StringBuilder bytesString = new StringBuilder();
        int position = message.position();
        message.rewind();
        // Dumps are capped at 512 bytes, and long-format messages at 20, whatever their declared
        // length.
        int end = (getTotalLength() < 512) ? getTotalLength() : 512;
        if (isLongFormat()) {
            end = 20;
        }
        for (int i = 0; i < end; i++) {
            bytesString.append(StringUtils.byteToHex(this.message.get(i)));
        }
        message.position(position);
        return bytesString.toString();
    }

    /**
     * Builds a message object specifying the command
     * @param command
     * @param data
     */
    public void buildMessage(byte command, byte[] data){
        int dataLength = ( data == null)? 0 : data.length;
        int messageLength = 9 + dataLength;
        // 6 header bytes plus data above 252 will not fit the one-byte length field, so two more
        // bytes go to the 0x00 marker and a 16-bit length.
        if ((6 + dataLength) > 252) {
            messageLength += 2;
        }
        this.message = ByteBuffer.allocate(messageLength);
        this.message.put((byte) 0x55);
        if ((6 + dataLength) > 252) {
            this.message.put((byte) 0);
            // The long length excludes 5 framing bytes. With 300 data bytes, the total is 311 and
            // the bytes written are 0x01 0x32 (306).
            this.message.put((byte) ((messageLength-5) >> 8));
            this.message.put((byte) (messageLength-5));
        } else {
            // The short length excludes start, length and CRC: with no data, 9 - 3 = 6.
            this.message.put((byte) (messageLength-3));
        }
        this.message.put((byte) 0x00);
        this.message.put(command); //Main Command
        this.message.put(SequenceCounter.getHigh()); //sequence counter high
        this.message.put(SequenceCounter.getLow()); //sequence counter low
        // The counter is raised after its bytes are written, so each built message uses the
        // current value and the next message gets the next one.
        SequenceCounter.value++; //Sequence counter increment
        this.message.put((byte) 0x00);
        this.message.put((byte) 0x01);
        if (dataLength > 0){
            for (int i =0; i < dataLength; i++) {
                this.message.put(data[i]);
            }
        }
        this.crc.reset();
        // The CRC covers everything after the start byte and fills the last allocated slot;
        // putting any byte after it would overflow the buffer.
        this.crc.update(this.message.array(), 1, messageLength-1);
        this.message.put((byte)this.crc.getValue()); //CRC
    }

    /**
     * Short frame: start, length, 0x00, command, sequence, status, data, CRC, with length = total
     * - 3. Data longer than 252 bytes does not fit the one-byte length.
     */
    public void buildSimpleMessage(byte command, byte sequenceByte, byte status, byte[] data){
        int dataLength = ( data == null)? 0 : data.length;
        int messageLength = 7 + dataLength;
        this.message = ByteBuffer.allocate(messageLength);
        this.message.put((byte) 0x55);
        this.message.put((byte) (messageLength-3));
        this.message.put((byte) 0x00);
        this.message.put(command); //Main Command
        this.message.put(sequenceByte);
        this.message.put(status);
        if (dataLength > 0){
            for (int i =0; i < dataLength; i++) {
                this.message.put(data[i]);
            }
        }
        this.crc.reset();
        this.crc.update(this.message.array(), 1, messageLength-1);
        this.message.put((byte)this.crc.getValue()); //CRC
    }

    public byte[] getBytes(){
        // Returns the backing array itself, so changes made by the caller show up in this message.
        return this.message.array();
    }

    /**
     * Checks if the current message is in extended format meaning header length is on 2 bytes
     * @return true if the current message should have a long length encoded on 2 bytes
     */
    public boolean isLongFormat() {
        // A zero length byte is the long-format marker used by every layout-dependent getter.
        if(this.message.get(1) == 0){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the current message has an extended header
     * @return true if the message uses an extended header (long)
     */
    public boolean isExtendedHeader()   {
        return  (this.message.get(0) == (byte) 0xFF) && (this.message.get(1) == 0x55);
    }

    /**
     * Checks is the current message is in standard header format
     * @return true if first header byte equals 0x55
     */
    public boolean isStandardHeader(){
        return this.message.get(0) == 0x55;
    }


    /**
     * Read the unsigned int value of the Byte Array
     * @param arrayBytes
     * @return int : value of the array read as an unsigned int
     */
    public static int readUnsignedShort(byte [] arrayBytes){
        int value = 0;
        // Big-endian unsigned read: element 0 is the high byte, and masking stops sign extension.
        value |= (arrayBytes[0] & 0xff);
        value <<= 8;
        value |= (arrayBytes[1] & 0xff);
        return value;
    }



}
