package com.samsung.bluetooth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.bluetooth.DataElement;
import javax.bluetooth.UUID;

/**
 * Codec of SDP data elements. Each element is a header byte (type in the upper five bits, size
 * index in the lower three), a length for strings, URLs, sequences and alternatives, then the
 * data, most significant byte first. It keeps no state, so callers may share it.
 */
public class DESerializer {
	/** The last 96 bits of the Bluetooth base UUID, which 16- and 32-bit UUIDs leave out. */
	private static final String BASE_UUID = "00001000800000805F9B34FB";

	public DESerializer() {
	}

	public DataElement restore(byte[] data) throws IOException {
		return read(new DataInputStream(new ByteArrayInputStream(data)));
	}

	public byte[] serialize(DataElement de) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(de, new DataOutputStream(out));
		return out.toByteArray();
	}

	private DataElement read(DataInputStream in) throws IOException {
		int header = in.readUnsignedByte();
		int size = header & 7;
		switch (header >> 3) {
		case 0:
			return new DataElement(DataElement.NULL);
		case 1:
		case 2:
			// The header byte of an integer is its DataElement type.
			if (size > 4) {
				break;
			}
			if (header == DataElement.U_INT_8 || header == DataElement.U_INT_16 || header == DataElement.INT_16) {
				return new DataElement(header, bytes(in, 1 << size));
			}
			long value = unsigned(in, 1 << size);
			if (header >> 3 == 2) {
				int shift = 64 - (8 << size);
				value = (value << shift) >> shift;
			}
			return new DataElement(header, value);
		case 3:
			if (size == 1 || size == 2) {
				return new DataElement(DataElement.UUID, new UUID(unsigned(in, 1 << size)));
			}
			if (size == 4) {
				byte[] uuid = bytes(in, 16);
				StringBuffer hex = new StringBuffer();
				for (int i = 0; i < uuid.length; i++) {
					hex.append(Integer.toHexString((uuid[i] & 0xFF) | 0x100).substring(1));
				}
				return new DataElement(DataElement.UUID, new UUID(hex.toString(), false));
			}
			break;
		case 4:
			return new DataElement(DataElement.STRING, new String(bytes(in, length(in, size)), "UTF-8"));
		case 5:
			return new DataElement(in.readUnsignedByte() != 0);
		case 6:
		case 7:
			DataElement list = new DataElement(header >> 3 == 6 ? DataElement.DATSEQ : DataElement.DATALT);
			DataInputStream elements = new DataInputStream(new ByteArrayInputStream(bytes(in, length(in, size))));
			while (elements.available() > 0) {
				list.addElement(read(elements));
			}
			return list;
		case 8:
			return new DataElement(DataElement.URL, new String(bytes(in, length(in, size)), "UTF-8"));
		}
		throw new IOException("Invalid data element header 0x" + Integer.toHexString(header));
	}

	private int length(DataInputStream in, int size) throws IOException {
		if (size < 5) {
			throw new IOException("Invalid size index " + size);
		}
		return (int)unsigned(in, 1 << (size - 5));
	}

	private long unsigned(DataInputStream in, int n) throws IOException {
		long value = 0;
		for (int i = 0; i < n; i++) {
			value = (value << 8) | in.readUnsignedByte();
		}
		return value;
	}

	private byte[] bytes(DataInputStream in, int n) throws IOException {
		byte[] data = new byte[n];
		in.readFully(data);
		return data;
	}

	private void write(DataElement de, DataOutputStream out) throws IOException {
		int type = de.getDataType();
		switch (type) {
		case DataElement.NULL:
			out.writeByte(0);
			break;
		case DataElement.BOOL:
			out.writeByte(type);
			out.writeByte(de.getBoolean() ? 1 : 0);
			break;
		case DataElement.U_INT_1:
		case DataElement.INT_1:
			out.writeByte(type);
			out.writeByte((int)de.getLong());
			break;
		case DataElement.U_INT_2:
		case DataElement.INT_2:
			out.writeByte(type);
			out.writeShort((int)de.getLong());
			break;
		case DataElement.U_INT_4:
		case DataElement.INT_4:
			out.writeByte(type);
			out.writeInt((int)de.getLong());
			break;
		case DataElement.INT_8:
			out.writeByte(type);
			out.writeLong(de.getLong());
			break;
		case DataElement.U_INT_8:
		case DataElement.U_INT_16:
		case DataElement.INT_16:
			out.writeByte(type);
			out.write((byte[])de.getValue());
			break;
		case DataElement.UUID:
			// The shortest form: 16 or 32 bits when the UUID is made from the base UUID.
			String hex = de.getValue().toString();
			if (hex.endsWith(BASE_UUID) && hex.startsWith("0000")) {
				out.writeByte(0x19);
				out.writeShort(Integer.parseInt(hex.substring(4, 8), 16));
			} else if (hex.endsWith(BASE_UUID)) {
				out.writeByte(0x1A);
				out.writeInt((int)Long.parseLong(hex.substring(0, 8), 16));
			} else {
				out.writeByte(0x1C);
				for (int i = 0; i < 32; i += 2) {
					out.writeByte(Integer.parseInt(hex.substring(i, i + 2), 16));
				}
			}
			break;
		case DataElement.STRING:
		case DataElement.URL:
			writeData(type, ((String)de.getValue()).getBytes("UTF-8"), out);
			break;
		case DataElement.DATSEQ:
		case DataElement.DATALT:
			ByteArrayOutputStream elements = new ByteArrayOutputStream();
			for (Enumeration e = (Enumeration)de.getValue(); e.hasMoreElements(); ) {
				write((DataElement)e.nextElement(), new DataOutputStream(elements));
			}
			writeData(type, elements.toByteArray(), out);
			break;
		default:
			throw new IOException("Invalid data element type " + type);
		}
	}

	/** Header with the shortest length field, the length, then the data. */
	private void writeData(int type, byte[] data, DataOutputStream out) throws IOException {
		if (data.length < 0x100) {
			out.writeByte(type | 5);
			out.writeByte(data.length);
		} else if (data.length < 0x10000) {
			out.writeByte(type | 6);
			out.writeShort(data.length);
		} else {
			out.writeByte(type | 7);
			out.writeInt(data.length);
		}
		out.write(data);
	}
}
