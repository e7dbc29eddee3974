package com.valrinor.RFIDLibrary;

import com.valrinor.TCPPort.TCPPortEventListener;
import com.fazecast.jSerialComm.SerialPortDataListener;
import java.nio.ByteBuffer;
import java.util.Date;

public final class CAENRFIDReader {

	private IOBuffer _buffer;
	
	/**
	 * Reads a received frame as a chain of AVPs. Each AVP has a 6-byte header (2 bytes, a 2-byte
	 * total length, a 2-byte type) followed by the value. Values are big-endian, the
	 * ByteBuffer.wrap default, and every read advances the position.
	 */
	private class CAENRFIDInPacket {

		private ByteBuffer IBuffer;
		private byte InArray[];

		
		public CAENRFIDInPacket(byte[] InputArray)
		{
			IBuffer = ByteBuffer.wrap(InputArray);
		}
		
		private void position(int p) {
			IBuffer.position(p);
		}

		private int position() {
			return IBuffer.position();
		}

		private int capacity() {
			return IBuffer.capacity();
		}

		/**
		 * Matches a 10-byte header: version 1, the expected Id, vendor 0x5358, then a 2-byte field
		 * that is skipped. For example: 00 01, Id, 00 00 53 58, xx xx. On success the position is
		 * left after the header; on any mismatch it is restored.
		 */
		private boolean CheckHeader(short Id) {
			int pos = IBuffer.position();
			// Checked up front so the unguarded getInt below cannot underflow.
			if ((IBuffer.capacity() - pos) < 10)
				return false;

			short TxVer ;
			try {
				TxVer = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				IBuffer.position(pos);
				return false;
			}
            	short lId;
			try {
				lId = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				IBuffer.position(pos);
				return false;
			}
                int VendorID = IBuffer.getInt();

			if ((TxVer == 1) && (lId == Id) && (VendorID == 0x5358)) {
				try {
					IBuffer.getShort();
				} catch (java.nio.BufferUnderflowException error) {
					IBuffer.position(pos);
					return false;
				}
				return true;
			} else {
				IBuffer.position(pos);
				return false;
			}
		}

		/**
		 * Expects an AVP of type 1 whose 2-byte value equals Command. The position is not restored
		 * when this returns false.
		 */
		private boolean CheckCommand(final short Command) {
			int pos =0;
			int currentSize = 0;
			int currentType = 0;

			pos = IBuffer.position();
			try {
				IBuffer.position(pos + 2);
			} catch (IllegalArgumentException err) {
				return false;
			}
			try {
				currentSize = IBuffer.getShort();
				// The length field counts the 6-byte header, so an AVP with a 2-byte value has
				// length 8.
				currentSize -= 6;
			} catch (java.nio.BufferUnderflowException error) {
				return false;
			}
			if (currentSize != 2) {
				return false;
			}
			try {
				currentType = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				return false;
			}
			if (currentType != 0x1) {
				return false;
			}
			short Result = 0;
			try {
				Result = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				return false;
			}
			if (Result == Command) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * On a length or type mismatch, the position is rewound to the AVP start and the exception
		 * message comes from getAVPStatus(). A truncated header throws "@ AVP_ERROR" with the
		 * position left where the read stopped.
		 */
		private short getShortAVP(final short AVPType) throws CAENRFIDException {
			int pos = IBuffer.position();
            int currentSize = 0;
            int currentType = 0;
			try {
				IBuffer.position(pos + 2);
			} catch (IllegalArgumentException err) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			try {
				currentSize = IBuffer.getShort();
				currentSize -= 6;
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}

			if (currentSize != 2) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}

			try {
				currentType = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}

			if (currentType != AVPType) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}

			try {
				short Result = IBuffer.getShort();
				return Result;
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
		}

		/**
		 * Same layout as getShortAVP with a 4-byte value. Here an underflow on the value also
		 * rewinds and reports getAVPStatus().
		 */
		private int getIntAVP(final short AVPType) throws CAENRFIDException {
            int pos = IBuffer.position();
            int currentSize = 0;
            int currentType = 0;
			try {
				IBuffer.position(pos + 2);
			} catch (IllegalArgumentException err) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			try {
				currentSize = IBuffer.getShort();
				currentSize -= 6;
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if (currentSize != 4) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			try {
				currentType = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if (currentType != (short) AVPType) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			try {
				int Result = IBuffer.getInt();
				return Result;
			} catch (java.nio.BufferUnderflowException error) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
		}

		/**
		 * The value is two 32-bit fields: seconds, and a count that is divided by 1000 before
		 * being added to milliseconds. For example, 10 and 250000 give 10 * 1000 + 250 = 10250 ms.
		 */
		private long getDateAVP(final short AVPType) throws CAENRFIDException {
			int pos = IBuffer.position();
            int currentSize = 0;
            int currentType = 0;
            long sec = 0;
            long millisec = 0;
			try {
				IBuffer.position(pos + 2);
			} catch (IllegalArgumentException err) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			try {
				currentSize = IBuffer.getShort();
				currentSize -= 6;
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if (currentSize != 8) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			try {
				currentType = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if (currentType != (short) AVPType) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}

			try {
				sec =  IBuffer.getInt();
				millisec = IBuffer.getInt();
				long Result = sec * 1000 + millisec / 1000;
				return Result;
			} catch (java.nio.BufferUnderflowException error) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
		}

		/**
		 * The 8-byte value is read as a single long.
		 */
		private long getLongAVP(final short AVPType) throws CAENRFIDException {
			int pos = IBuffer.position();
			int currentSize = 0;
            int currentType = 0;
			try {
				IBuffer.position(pos + 2);
			} catch (IllegalArgumentException err) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			try {
				currentSize = IBuffer.getShort();
				currentSize -= 6;
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if (currentSize != 8) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			try {
				currentType = IBuffer.getShort();
			} catch (java.nio.BufferUnderflowException error) {
				throw new CAENRFIDException("@ AVP_ERROR");
			}
			if (currentType != (short) AVPType) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
			try {
				long Result = IBuffer.getLong();
				return Result;
			} catch (java.nio.BufferUnderflowException error) {
				IBuffer.position(pos);
				throw new CAENRFIDException(getAVPStatus());
			}
		}

	}

	/**
	 * Pairs the decoded tag, which may be null, with a flag that is true when a status AVP ended
	 * the parse.
	 */
	private class FramedInfo {

		private CAENRFIDTag Tag;
		private boolean rescod;

		public FramedInfo(CAENRFIDTag tag, boolean res) {
			this.Tag = tag;
			this.rescod = res;
		}

		public CAENRFIDTag getTag() {
			return this.Tag;
		}

		public boolean getResult() {
			return this.rescod;
		}

	}

	private class IOBuffer implements TCPPortEventListener, SerialPortDataListener  {

		/**
		 * Builds one tag from packets of the current AVP pid. status selects which AVP is read
		 * next.
		 */
		private FramedInfo getFramedTag(CAENRFIDLogicalSource LSource,
				final boolean rssi, final boolean tid, final boolean compact, final boolean xpc, final boolean pc, final boolean phase, final boolean frequency, InventorySubCommand subCommand) throws CAENRFIDException {
			

			int pos = 0;
			int status = 0;
			String err = null;
			String Antenna = "";
			Date TagDate = null;
			int TagType = 0;
			byte[] IPBuffer = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			CAENRFIDInPacket InPacket = new CAENRFIDInPacket(IPBuffer);
			boolean exception = false;
			short length = 12;
			short m_rssi = 0;
			byte[] aTID = null;
			byte[] XPC = null;
			byte[] PC = null;
			byte[] PHASE = null;
			int FREQUENCY = 0;
			short TIDlen = 0;
			short subcmd = 0;
			short subcmdResult = 0;
			short subcmdResultLength = 0;
			byte[] subcmdResultData = null;
			boolean ConsistentTag = false;

			CAENRFIDProtocol proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
			byte[] ID = new byte[] { 0, 0 };
			CAENRFIDTag Tag = null;

			short pid = CAENRFIDReader.this._buffer.getAVPPid();
			
			// Each pass runs one state. The loop ends only when a state sets status to 0, either
			// after building a tag or after state 6 has read a status AVP.
			while (!ConsistentTag) 
			  {
					// Once exception is set, no new packet is fetched, so state 6 reads the status
					// from the same packet that failed to parse as a tag.
					if (!exception) 
		    {
						boolean PacketOk = false;
						// GetPacket is retried until it stops throwing. There is no retry limit.
						while (!PacketOk)
			      {
							try {
								InPacket = CAENRFIDReader.this._buffer.GetPacket(pid);
								PacketOk = true;
							} catch (CAENRFIDException error) {
							}
						}
						if (InPacket == null)
							throw new CAENRFIDException("@ Communication Error");
					}

					/* If the specified reader is compact, jump directly to reading ID step */
					if (compact == true)
		    {
						// In compact mode, states 0 to 5 are replaced by 7. State 6 and the
						// optional-field states run unchanged.
						if (status < 6)
							status = 7;
					}

					switch (status) {

					case 0:
						try {
							pos = InPacket.position();
							// A packet whose first AVP is not the source name of LSource is
							// treated as a status packet: the position is restored and state 6
							// handles it.
							String Source = InPacket
									.getStringAVP((short) 251, 256);
							if (!Source.equals(LSource.GetName()))
								throw new CAENRFIDException(
										"@ Communication Error");
							status = 1;
						} catch (CAENRFIDException err0) {
							InPacket.position(pos);
							status = 6;
							exception = true;
						}
						break;

					case 1:
						try {
							Antenna = InPacket.getStringAVP((short) 34, 5);
							status = 2;
						} catch (CAENRFIDException err1) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 2:
						try {
							TagDate = new Date(InPacket.getDateAVP((short) 16));
							status = 3;
						} catch (CAENRFIDException err2) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 3:
						try {
							TagType = InPacket.getShortAVP((short) 18);

							// Type codes outside 0 to 5 leave proto at its initial MULTYPROTOCOL
							// value.
							switch (TagType) {
							case 0:
								proto = CAENRFIDProtocol.CAENRFID_ISO18000_6b;
								break;
							case 1:
								proto = CAENRFIDProtocol.CAENRFID_EPC_C1G1;
								break;
							case 2:
								proto = CAENRFIDProtocol.CAENRFID_KEEP_ALIVE;
								break;
							case 3:
								proto = CAENRFIDProtocol.CAENRFID_EPC_C1G2;
								break;
							case 4:
								proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
								break;
							case 5:
								proto = CAENRFIDProtocol.CAENRFID_EPC119;
								break;

							}
							status = 4;

						} catch (CAENRFIDException err3) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 4:

						try {

							length = InPacket.getShortAVP((short) 15);
							status = 5;
						} catch (CAENRFIDException err4) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 5:
						try {
							pos = InPacket.position();
							ID = InPacket.getDataAVP((short) 17, length);
	
							// Optional fields are read in a fixed order: RSSI, TID, XPC, PC,
							// phase, frequency, then sub-command, so the AVPs must arrive in that
							// order. subCommand must not be null whenever this chain reaches its
							// last test.
							if (rssi == true)
								status = 8;
							else if (tid == true)
								status = 9;
							else if (xpc == true)
								status = 11;
							else if (pc == true)
								status = 12;
							else if (phase == true)
								status = 17;
							else if (frequency == true)
								status = 18;
							else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
								status = 13;
							else {
							  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, TagDate);
							  status = 0;
							}
						} catch (CAENRFIDException err5) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 6:
						err = InPacket.getAVPStatus();
						// Moving to capacity marks the rest of the packet as consumed.
						InPacket.position(InPacket.capacity());
						status = 0;
						break;

					// Compact packets are never read for source, antenna, date, type or length, so
					// protocol and antenna are fixed here. A failure goes to state 6, just as a
					// source mismatch does in state 0.
					case 7:
						try {
							proto = CAENRFIDProtocol.CAENRFID_EPC_C1G2;
							Antenna = "Ant0";
							pos = InPacket.position();
							ID = InPacket.getDataAVPCompact((short) (17));
					
							if (rssi == true)
								status = 8;
							else if (tid == true)
								status = 9;
							else if (xpc == true)
								status = 11;
							else if (pc == true)
								status = 12;
							else if (phase == true)
								status = 17;
							else if (frequency == true)
								status = 18;
							else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
								status = 13;
							else {
								  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, TagDate);
								  status = 0;
							}
						} catch (CAENRFIDException err6) {
							InPacket.position(pos);
							exception = true;
							status = 6;
						}
						break;



					case 8:
						try {
							m_rssi = InPacket.getShortAVP((short) (0x7a));

							if (tid == true)
								status = 9;
							else if (xpc == true)
								status = 11;
							else if (pc == true)
								status = 12;
							else if (phase == true)
								status = 17;
							else if (frequency == true)
								status = 18;
							else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
								status = 13;
							else {
								  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, null, TagDate);
								  status = 0;
							}
						} catch (CAENRFIDException err8) {
							
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 9:
						try {
							TIDlen = InPacket.getShortAVP((short) (0x50));
							status = 10;
							// A TID length of 0 means no TID data AVP is read, so state 10 is
							// skipped.
							if (TIDlen == 0)
							{
								if (xpc == true)
									status = 11;
								else if (pc == true)
									status = 12;
								else if (phase == true)
									status = 17;
								else if (frequency == true)
									status = 18;
								else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
									status = 13;
								else {
									  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, null, TagDate);
									  status = 0;
								}
							}						
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 10:
						try {
							aTID = InPacket.getDataAVP((short) (0x4d), TIDlen);
							if (xpc == true)
								status = 11;
							else if (pc == true)
								status = 12;
							else if (phase == true)
								status = 17;
							else if (frequency == true)
								status = 18;
							else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
								status = 13;
							else {
								  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, TagDate);
								  status = 0;
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 11:
						try {
							XPC = InPacket.getDataAVP((short) (0x7c), 4);
							if (pc == true)
								status = 12;
							else if (phase == true)
								status = 17;
							else if (frequency == true)
								status = 18;
							else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
								status = 13;
							else {
								  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, TagDate);
								  status = 0;
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;

					case 12:
						try {
							PC = InPacket.getDataAVP((short) (0x7d), 2);
							if (phase == true)
								status = 17;
							else if (frequency == true)
								status = 18;
							else if (subCommand.getCommandType() != InventorySubCommand.SubCommandType.NONE)
								status = 13;
							else {
								  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, TagDate);
								  status = 0;
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;
						
					case 13:
						try {
							// The byte is sign-extended into the short, so sub-command codes above
							// 127 come out negative.
							subcmd = InPacket.getDataAVP((short) (0x79), 1)[0];
							status = 14;
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;
						
					case 14:
						try {
							subcmdResult = InPacket.getShortAVP((short) (0x83));

							// Only a G2READ with result 0 goes on to read a length and data AVP.
							// Any other result or command builds the tag with null data.
							if ((subCommand.getCommandType() == InventorySubCommand.SubCommandType.G2READ ) && (subcmdResult == 0))
							{
								status = 15;
								break;
							}
							else {
							  Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, TagDate, subcmd, subcmdResult, null);
							  // In compact mode this returns to state 7 for the next ID instead of
							  // ending. Any later tag overwrites Tag, and the loop can then end
							  // only through state 6, which also sets err.
							  if (compact == true)
							     status = 7;
							  else
							     status = 0;
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");
						}
						break;
						
					case 15:
						try {
							switch (subCommand.getCommandType()) {
							case G2READ:
								subcmdResultLength = InPacket.getShortAVP((short) (0x50));
								status = 16;
								break;
							case G2WRITE:
								subcmdResultLength = 0;
								Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, TagDate, subcmd, subcmdResult, subcmdResultData);
								  if (compact == true)
								     status = 7;
								  else
								     status = 0;
								break;
							default:
								subcmdResultLength = 0;
								Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, TagDate, subcmd, subcmdResult, subcmdResultData);
								  if (compact == true)
								     status = 7;
								  else
								     status = 0;
								break;
								
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");

							
						}
						break;
						
					  case 16:
						try {
							switch (subCommand.getCommandType()) {
							case G2READ:
								subcmdResultData = InPacket.getDataAVP((short) (0x4d), subcmdResultLength);
								Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, TagDate, subcmd, subcmdResult, subcmdResultData);
								  if (compact == true)
								     status = 7;
								  else
								     status = 0;
								break;
							case G2WRITE:
								subcmdResultData = null;
								Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, TagDate, subcmd, subcmdResult, subcmdResultData);
								  if (compact == true)
								     status = 7;
								  else
								     status = 0;
								break;
							default:
								subcmdResultData = null;
								Tag = new CAENRFIDTag(ID, proto,(short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, TagDate, subcmd, subcmdResult, subcmdResultData);
								  if (compact == true)
								     status = 7;
								  else
								     status = 0;
								break;
								
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException(
									"@ Communication Error");

							
						}
						break;

					// Once phase or frequency is requested, the sub-command AVPs are never read,
					// because states 17 and 18 always finish the tag.
					case 17:
						try {
							PHASE = InPacket.getDataAVP(
									(short) (0x7e), 4);
							if (frequency == true)
								status = 18;
							else {
								Tag = new CAENRFIDTag(ID, proto, (short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, PHASE, FREQUENCY, TagDate);
								status = 0;
							}
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException("@ Communication Error");
						}
						break;

					case 18:
						try {
							FREQUENCY = InPacket.getIntAVP(
									(short) (0x84));
							Tag = new CAENRFIDTag(ID, proto, (short) ID.length, LSource, Antenna, m_rssi, aTID, XPC, PC, PHASE, FREQUENCY, TagDate);
							status = 0;
						} catch (CAENRFIDException error) {
							throw new CAENRFIDException("@ Communication Error");
						}
						break;
					}

					if (status == 0)
						ConsistentTag = true;
			}
			// rescod is true only when state 6 ran. Tag is then null, unless a tag was built
			// earlier in compact mode.
			boolean rescod;
			if (err == null) {
				rescod = false;
			} else {
				rescod = true;
			}

			FramedInfo tmpr = new FramedInfo(Tag, rescod);

			return tmpr;
		}
		
	}

}
