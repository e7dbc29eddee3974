package com.valrinor.RFIDLibrary;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public final class CAENRFIDReader {

    // <editor-fold defaultstate="collapsed" desc="CAENRFIDInPacket">
    private class CAENRFIDInPacket {

        /**
         * Every parse method advances the position of this buffer. A failed AVP read either
         * rewinds to where that AVP started or leaves the rewind to the caller, which always saves
         * pos first.
         */
        private ByteBuffer IBuffer; // ByteBuffer di input

        /*Restituisce la stringa contenuta nell'AVP del tipo indicato,
        letta dal ByteBuffer di input
         */
        private String getStringAVP(short AVPType, int AVPSize)
                throws CAENRFIDException {
            short currentSize, currentType;
            int pos = IBuffer.position();
            try {
                // ByteBuffer.position throws IllegalArgumentException when pos + 2 is past the
                // limit. Errors in the header reads do not rewind the position, so callers keep
                // their own saved position and restore it themselves.
                IBuffer.position(pos + 2);
            } catch (IllegalArgumentException err) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try {
                currentSize = IBuffer.getShort();
                // The length field counts the whole 6-byte header (2 skipped bytes, length and
                // type) as well as the payload. Subtracting 6 leaves the payload size: a field of
                // 18 gives 12 bytes, and a field below 6 goes negative.
                currentSize = (short) (currentSize - 6);
            } catch (java.nio.BufferUnderflowException error) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try {
                currentType = IBuffer.getShort();
            } catch (java.nio.BufferUnderflowException error) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            if (currentType != AVPType) {
                // Rewinding to the start of the AVP leaves it unread, so a caller can try the same
                // bytes as a different AVP. The tag parsers rely on this to fall through to the
                // final status.
                IBuffer.position(pos);
                throw new CAENRFIDException(CAENRFIDReader.this.getAVPStatus());
            }
            if (currentSize < 1 || currentSize > AVPSize) {
                IBuffer.position(pos);
                throw new CAENRFIDException(CAENRFIDReader.this.getAVPStatus());
            }
            String Result;
            byte[] tmp;
            try {
                // The last payload byte is not part of the string. With AVPSize 5, a length field
                // of 11 gives a payload of 5, which is four characters plus one trailing byte. A
                // field of 12 (payload 6) or of 6 (payload 0) is refused above.
                tmp = new byte[currentSize - 1];
                IBuffer.get(tmp, 0, currentSize - 1);
            } catch (java.nio.BufferUnderflowException error) {
                IBuffer.position(pos);
                throw new CAENRFIDException(CAENRFIDReader.this.getAVPStatus());
            }
            // new String(byte[]) decodes with the platform default charset.
            Result = new String(tmp);
            try {
                // This reads the trailing byte into tmp after Result has already been built, so
                // the string is unaffected. If that byte is missing, the underflow is ignored and
                // the position stays where it is.
                IBuffer.get(tmp, 0, 1);
            } catch (java.nio.BufferUnderflowException error) {
            }
            return Result;
        }

        private byte[] getDataAVP(short AVPType, int AVPSize)
                throws CAENRFIDException {
            short currentSize, currentType;
            int pos = IBuffer.position();
            try {
                IBuffer.position(pos + 2);
            } catch (IllegalArgumentException err) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try {
                currentSize = IBuffer.getShort();
                currentSize = (short) (currentSize - 6);
            } catch (java.nio.BufferUnderflowException error) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try {
                currentType = IBuffer.getShort();
            } catch (java.nio.BufferUnderflowException error) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            if (currentType != AVPType) {
                IBuffer.position(pos);
                throw new CAENRFIDException(CAENRFIDReader.this.getAVPStatus());
            }
            // Type 17 (tag ID) skips the upper bound, so the length announced by an earlier type
            // 15 AVP does not cap the ID. Only a negative size is refused here, and a size of 0
            // yields an empty array.
            if ((currentSize < 0)
                    || ((AVPType != (short) 17) && (currentSize > AVPSize))) {
                IBuffer.position(pos);
                throw new CAENRFIDException(CAENRFIDReader.this.getAVPStatus());
            }
            try {
                byte[] Result = new byte[currentSize];
                IBuffer.get(Result, 0, currentSize);
                return Result;
            } catch (BufferUnderflowException error) {
                IBuffer.position(pos);
                throw new CAENRFIDException(CAENRFIDReader.this.getAVPStatus());
            }
        }

        /* non c'è nessun controllo sulla lunghezza
         */
        protected byte[] getDataAVPCompact(short AVPType) throws CAENRFIDException {
            short currentSize, currentType;
            byte[] Result = null;
            int pos = IBuffer.position();
            try {
                IBuffer.position(pos + 2);
            } catch (IllegalArgumentException err) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try {
                currentSize = IBuffer.getShort();
                currentSize = (short) (currentSize - 6);
            } catch (BufferUnderflowException error) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            try {
                currentType = IBuffer.getShort();
            } catch (BufferUnderflowException error) {
                throw new CAENRFIDException("@ AVP_ERROR");
            }
            // Only a length field below 6 is refused. Any non-negative size is read, bounded only
            // by the bytes left in the buffer.
            if (currentType != AVPType || currentSize < 0) {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }
            ///////////////// NO CONTROLLO DELLA LUNGHEZZA!///
            try {
                Result = new byte[currentSize];
                IBuffer.get(Result, 0, currentSize);
                return Result;
            } catch (BufferUnderflowException error) {
                IBuffer.position(pos);
                throw new CAENRFIDException(getAVPStatus());
            }
        }

        /**
         * This is a state machine over consecutive AVPs: source, antenna, date, length, then one
         * or more IDs. Parsing ends when a source AVP fails to match, after which the status AVP
         * is read.
         */
        private ArrayList getTagsAVP(CAENRFIDLogicalSource LSource)
                throws CAENRFIDException {
            int pos = 0;
            int status = 0;
            String err = "@ Communication Error";
            String Antenna = "", Source;
            Date TagDate = null;
            short length = 12;
            byte[] ID;
            CAENRFIDTag Tag;
            ArrayList<CAENRFIDTag> Tags = new ArrayList<CAENRFIDTag>();
            // The loop ends only when the position reaches capacity, either by reading to the end
            // or through the jump in the final state.
            while (IBuffer.position() < IBuffer.capacity()) {
                switch (status) {
                    case 0: // sorgente logica
                        try {
                            //CAENRFIDGeneralID
                            pos = IBuffer.position();
                            Source = getStringAVP((short) 251, 256);
                            // A source AVP that names another logical source is handled like any
                            // non-source AVP: it is rewound and parsing moves to the final status.
                            if (!Source.equals(LSource.GetName())) {
                                throw new CAENRFIDException("@ Communication Error");
                            }
                            status = 1;
                        } catch (CAENRFIDException error) {
                            IBuffer.position(pos);
                            status = 5;
                        }
                        break;
                    case 1: // antenna
                        try {
                            Antenna = getStringAVP((short) 34, 5);
                            status = 2;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 2: // data
                        try {
                            TagDate = new Date(getDateAVP((short) 16));
                            status = 3;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 3: // lunghezza
                        try {
                            length = getShortAVP((short) 15);
                            status = 4;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    // State 4 repeats without reading new headers, so consecutive IDs share one
                    // antenna and length. The first AVP that is not an ID is rewound and read
                    // again as the start of a new source group.
                    case 4: // ID
                        try {
                            pos = IBuffer.position();
                            ID = getDataAVP((short) 17, length);
                            Tag = new CAENRFIDTag(ID, (short) ID.length,
                                    LSource, Antenna);
                            Tags.add(Tag);
                        } catch (CAENRFIDException error) {
                            IBuffer.position(pos);
                            status = 0;
                        }
                        break;
                    case 5: // stato finale
                        err = getAVPStatus();
                        // Jumping to capacity ends the while loop as soon as the status AVP has
                        // been read.
                        IBuffer.position(IBuffer.capacity());
                        break;
                }
            }
            // If the buffer runs out before the final state is reached, err keeps "@ Communication
            // Error" and the method throws even though tags were parsed.
            if (err.equals("Status_OK")) {
                return Tags;
            } else {
                throw new CAENRFIDException(err);
            }
        }

        /**
         * Here each ID carries its own full group of source, antenna, date, protocol and length,
         * after which parsing returns to state 0. Unlike getTagsAVP, a failed ID read throws
         * instead of starting a new group.
         */
        private ArrayList getIDsAVP(CAENRFIDLogicalSource LSource)
                throws CAENRFIDException {
            int pos = 0;
            int status = 0;
            String err = "@ Communication Error";
            String Antenna = "", Source;
            Date TagDate = null;
            short length = 12;
            byte[] ID;
            short TagType;
            CAENRFIDProtocol proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
            CAENRFIDTag Tag;
            ArrayList<CAENRFIDTag> Tags = new ArrayList<CAENRFIDTag>();
            while (IBuffer.position() < IBuffer.capacity()) {
                switch (status) {
                    case 0: // sorgente logica
                        try {
                            //CAENRFIDGeneralID
                            pos = IBuffer.position();
                            Source = getStringAVP((short) 251, 256);
                            if (!Source.equals(LSource.GetName())) {
                                throw new CAENRFIDException("@ Communication Error");
                            }
                            status = 1;
                        } catch (CAENRFIDException error) {
                            IBuffer.position(pos);
                            status = 6;
                        }
                        break;
                    case 1: // antenna
                        try {
                            Antenna = getStringAVP((short) 34, 5);
                            status = 2;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 2: // data
                        try {
                            TagDate = new Date(getDateAVP((short) 16));
                            status = 3;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 3: // protocollo
                        try {
                            TagType = getShortAVP((short) 18);
                            // A protocol code that is not listed leaves proto unchanged: the
                            // previous tag's protocol, or CAENRFID_MULTYPROTOCOL for the first
                            // tag.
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
                                    //CAENRFIDEPC119
                                    proto = CAENRFIDProtocol.CAENRFID_EPC119;
                                    break;
                            }
                            status = 4;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 4: // lunghezza
                        try {
                            length = getShortAVP((short) 15);
                            status = 5;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 5: // ID
                        try {
                            pos = IBuffer.position();
                            ID = getDataAVP((short) 17, length);
                            Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                    LSource, Antenna, TagDate);
                            Tags.add(Tag);
                            status = 0;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 6: // stato finale
                        err = getAVPStatus();
                        IBuffer.position(IBuffer.capacity());
                        break;
                }
            }
            if (err.equals("Status_OK")) {
                return Tags;
            } else {
                throw new CAENRFIDException(err);
            }
        }

        /**
         * After each ID, the optional AVPs must follow in this fixed order, each only when its
         * flag is set: RSSI (122), TID length (80) and TID data (77), XPC (124), PC (125), PHASE
         * (126), FREQUENCY (132). A flag that is set without its AVP following ends in a
         * communication error.
         */
        private ArrayList getIDsAVPNew(
                CAENRFIDLogicalSource LSource,
                boolean compact,
                boolean rssi,
                boolean TID,
                boolean XPC,
                boolean PC,
                boolean PHASE,
                boolean FREQUENCY) throws CAENRFIDException {
            int pos = 0;
            int status = 0;
            String err = "@ Communication Error";
            String Antenna = "", Source;
            Date TagDate = null;
            short length = 12;
            short TIDlen = 4;
            short m_rssi = 0;

            byte[] ID;
            short TagType;
            CAENRFIDProtocol proto = CAENRFIDProtocol.CAENRFID_MULTYPROTOCOL;
            CAENRFIDTag Tag;
            ArrayList<CAENRFIDTag> Tags = new ArrayList<CAENRFIDTag>();

            byte[] TIDa = new byte[2];
            byte[] XPCa = new byte[4];
            byte[] PCa = new byte[2];

            int frequencyData = 0;
            byte[] phaseData = new byte[4];

            // inizializzo il vettore ID
            ID = new byte[2];

            // Compact mode reads no source, antenna, date or protocol AVPs. Every tag gets
            // CAENRFID_EPC_C1G2, "Ant0" and a null date, and after its optional fields the parser
            // returns to state 7 rather than 0.
            if (compact) {
                // formato compatto: solo gli AVP degli ID, senza intestazioni
                status = 7;
            }

            while (IBuffer.position() < IBuffer.capacity()) {
                switch (status) {
                    case 0: // sorgente logica
                        try {
                            //CAENRFIDGeneralID
                            pos = IBuffer.position();
                            Source = getStringAVP((short) 251, 256);
                            if (!Source.equals(LSource.GetName())) {
                                throw new CAENRFIDException("@ Communication Error");
                            }
                            status = 1;
                        } catch (CAENRFIDException error) {
                            IBuffer.position(pos);
                            status = 6;
                        }
                        break;
                    case 1: // antenna
                        try {
                            Antenna = getStringAVP((short) 34, 5);
                            status = 2;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 2: // data
                        try {
                            TagDate = new Date(getDateAVP((short) 16));
                            status = 3;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 3: // protocollo
                        try {
                            TagType = getShortAVP((short) 18);
                            // A protocol code that is not listed leaves proto unchanged: the
                            // previous tag's protocol, or CAENRFID_MULTYPROTOCOL for the first
                            // tag.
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
                                    //CAENRFIDEPC119
                                    proto = CAENRFIDProtocol.CAENRFID_EPC119;
                                    break;
                            }
                            status = 4;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 4: // lunghezza
                        try {
                            length = getShortAVP((short) 15);
                            status = 5;
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 5: // ID
                        try {
                            pos = IBuffer.position();
                            ID = getDataAVP((short) 17, length);

                            // se rssi ....
                            if (rssi) {
                                status = 8;

                            } // se TID ...
                            else if (TID) {
                                status = 9;
                            } // se XPC ...
                            else if (XPC) {
                                status = 11;
                            } // se PC ...
                            else if (PC) {
                                status = 12;
                            } // se PHASE ...
                            else if (PHASE) {
                                status = 17;
                            } // se FREQUENCY ...
                            else if (FREQUENCY) {
                                status = 18;
                            } else {
                                // Each terminal state uses the CAENRFIDTag constructor that takes
                                // exactly the fields read up to that point.
                                Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                        LSource, Antenna, TagDate);
                                Tags.add(Tag);
                                status = 0;
                            }

                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;
                    case 6: // stato finale
                        // Jumping to capacity ends the while loop as soon as the status AVP has
                        // been read.
                        err = getAVPStatus();
                        IBuffer.position(IBuffer.capacity());
                        break;
                    case 7: // ID in formato compatto
                        try {
                            proto = CAENRFIDProtocol.CAENRFID_EPC_C1G2;
                            Antenna = "Ant0";
                            pos = IBuffer.position();
                            ID = getDataAVPCompact((short) 17);

                            // se rssi ....
                            if (rssi) {
                                status = 8;

                            } // se TID ...
                            else if (TID) {
                                status = 9;
                            } // se XPC ...
                            else if (XPC) {
                                status = 11;
                            } // se PC ...
                            else if (PC) {
                                status = 12;
                            } // se PHASE ...
                            else if (PHASE) {
                                status = 17;
                            } // se FREQUENCY ...
                            else if (FREQUENCY) {
                                status = 18;
                            } else {
                                Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                        LSource, Antenna, TagDate);
                                Tags.add(Tag);

                                status = 7;
                            }

                        } catch (CAENRFIDException error) {
                            IBuffer.position(pos);
                            status = 6;
                        }
                        break;

                    // RSSI
                    case 8:
                        try {
                            m_rssi = getShortAVP((short) 122); // 0x7A

                            // se TID ...
                            if (TID) {
                                status = 9;
                            } // se XPC ...
                            else if (XPC) {
                                status = 11;
                            } // se PC ...
                            else if (PC) {
                                status = 12;
                            } // se PHASE ...
                            else if (PHASE) {
                                status = 17;
                            } // se FREQUENCY ...
                            else if (FREQUENCY) {
                                status = 18;
                            } else {
                                Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                        LSource, Antenna, m_rssi, null, TagDate);
                                Tags.add(Tag);
                                if (compact) {
                                    status = 7;
                                } else {
                                    status = 0;
                                }
                            }
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;

                    // lunghezza del TID
                    case 9:
                        try {
                            // controllo la len (può essere 0)
                            TIDlen = getShortAVP((short) 80); // 0x50

                            // When TIDlen is 0, no TID data AVP follows, and a tag completed here
                            // gets null in place of the TID.
                            if (TIDlen == 0) {
                                // se XPC ...
                                if (XPC) {
                                    status = 11;
                                } // se PC ...
                                else if (PC) {
                                    status = 12;
                                } // se PHASE ...
                                else if (PHASE) {
                                    status = 17;
                                } // se FREQUENCY ...
                                else if (FREQUENCY) {
                                    status = 18;
                                } else {
                                    Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                            LSource, Antenna, m_rssi, null, TagDate);
                                    Tags.add(Tag);
                                    if (compact) {
                                        status = 7;
                                    } else {
                                        status = 0;
                                    }
                                }
                            } else {
                                status = 10;
                            }

                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;

                    // dati del TID
                    case 10:
                        try {
                            // TIDlen bounds the TID payload. For example, TIDlen 4 accepts a type
                            // 77 AVP whose length field is at most 10.
                            TIDa = getDataAVP((short) 77, TIDlen); // 0x4D

                            // se XPC ...
                            if (XPC) {
                                status = 11;
                            } // se PC ...
                            else if (PC) {
                                status = 12;
                            } // se PHASE ...
                            else if (PHASE) {
                                status = 17;
                            } // se FREQUENCY ...
                            else if (FREQUENCY) {
                                status = 18;
                            } else {
                                Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                        LSource, Antenna, m_rssi, TIDa, TagDate);
                                Tags.add(Tag);
                                if (compact) {
                                    status = 7;
                                } else {
                                    status = 0;
                                }
                            }
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;

                    // XPC
                    case 11:
                        try {
                            // The XPC payload may be 0 to 4 bytes, and PC 0 to 2 bytes, because
                            // getDataAVP refuses only larger sizes for these types.
                            XPCa = getDataAVP((short) 124, 4); // 0x7C
                            // se PC ...
                            if (PC) {
                                status = 12;
                            } // se PHASE ...
                            else if (PHASE) {
                                status = 17;
                            } // se FREQUENCY ...
                            else if (FREQUENCY) {
                                status = 18;
                            } else {
                                Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                        LSource, Antenna, m_rssi, TIDa, XPCa, TagDate);
                                Tags.add(Tag);
                                if (compact) {
                                    status = 7;
                                } else {
                                    status = 0;
                                }
                            }
                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;

                    // PC
                    case 12:
                        try {
                            PCa = getDataAVP((short) 125, 2); // 0x7D

                            Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                    LSource, Antenna, m_rssi, TIDa, XPCa, PCa, TagDate);
                            Tags.add(Tag);
                            if (compact) {
                                status = 7;
                            } else if (PHASE) {
                                status = 17;
                            } else if (FREQUENCY) {
                                status = 18;
                            } else {
                                status = 0;
                            }

                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;

                    // PHASE
                    case 17:
                        try {
                            phaseData = getDataAVP((short) 126, 4); // 0x7E
                            // se FREQUENCY ...
                            if (FREQUENCY) {
                                status = 18;
                            } else {
                                Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                        LSource, Antenna, m_rssi, TIDa, XPCa, PCa, phaseData, frequencyData, TagDate);
                                Tags.add(Tag);
                                if (compact) {
                                    status = 7;
                                } else {
                                    status = 0;
                                }
                            }

                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ Communication Error");
                        }
                        break;

                    // FREQUENCY
                    case 18:
                        try {

                            frequencyData = getIntAVP((short) 132); // 0x84

                            Tag = new CAENRFIDTag(ID, proto, (short) ID.length,
                                    LSource, Antenna, m_rssi, TIDa, XPCa, PCa, phaseData, frequencyData, TagDate);
                            Tags.add(Tag);

                            if (compact) {
                                status = 7;
                            } else {
                                status = 0;
                            }

                        } catch (CAENRFIDException error) {
                            throw new CAENRFIDException("@ CommERR[36_f]");
                        }
                        break;
                }
            }
            // If the buffer runs out before state 6, err keeps "@ Communication Error" and the
            // method throws even though tags were parsed.
            if (err.equals("Status_OK")) {
                return Tags;
            } else {
                throw new CAENRFIDException(err);
            }
        }

    }
    // </editor-fold>

}
