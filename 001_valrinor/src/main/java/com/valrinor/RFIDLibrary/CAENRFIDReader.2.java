package com.valrinor.RFIDLibrary;

import com.valrinor.TCPPort.TCPPortEventListener;
import com.fazecast.jSerialComm.SerialPortDataListener;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.LinkedList;

public final class CAENRFIDReader {

  private CAENRFIDPort ConnectionType;

  private OutputStream RS232Out;

  private OutputStream TCPOut;

  private IOBuffer _buffer;


  /*
   * Internal buffer that collects raw reader data, splits it into packets keyed by
   * packet id, and hands packets out to callers. Outgoing packets are sent over TCP or RS232.
   */
  private class IOBuffer implements TCPPortEventListener, SerialPortDataListener {

    private ByteBuffer OBuffer;
    private ByteBuffer IBuffer;

    private byte[] global_rx_rowbuffer;

    private ByteBuffer tmp_ByteBuffer;
    private Hashtable<Short,CAENQueue> PacketCache=new Hashtable<Short,CAENQueue>();

    private short InventoryPID =0;
    /*The Serial Port Buffer Mutex. Controls synchronization when operating with buffer*/
    private final Object SerialBufferMutex = new Object();


    private void UpdateCache()
    {
        int Cactual=0;
        short actualpid=0;
        // Seven bytes are needed at Cactual, since the checks read up to index Cactual+5 and the
        // AVP path reads two shorts. A shorter tail stays in the buffer for the next call.
        while ((Cactual+6)<global_rx_rowbuffer.length)
          {
            // Marks a CRPA header. Bytes 0-1 hold version 1 and bytes 4-5 the upper half of the
            // vendor id, the same layout CheckHeaderInside reads. Anything else is tried as an AVP
            // below.
            if (((global_rx_rowbuffer[Cactual+0]==0x00) && (global_rx_rowbuffer[Cactual+1]==0x01)) && ((global_rx_rowbuffer[Cactual+4]==0x00) && (global_rx_rowbuffer[Cactual+5]==0x00)))
              {
                //E' un pacchetto CRPA
                if ((Cactual + 10) < global_rx_rowbuffer.length)
                  {
                    //CRPA OK
                    tmp_ByteBuffer = ByteBuffer.wrap(global_rx_rowbuffer);
                    // The length sits at offset 8, after version, packet id and vendor id.
                    tmp_ByteBuffer.position(Cactual + 10 - 2);
                    short packetlen = tmp_ByteBuffer.getShort();
                    // A length field of 0 is taken as an 18-byte packet.
                    if (packetlen == 0) packetlen = 18;
                    // A length below the 10-byte header cannot be a real packet, so the scan
                    // resyncs one byte further on.
                    if (packetlen < 10)
                      {
                        Cactual++;
                        continue;
                      }
                    // Incomplete packet, so the bytes from Cactual on are kept until more data
                    // arrives. With 30 bytes buffered, Cactual 20 and length 18, the last 10 bytes
                    // are kept.
                    if (packetlen > (global_rx_rowbuffer.length - Cactual))
                      {
                        //Poxxa fuori
                        if (Cactual != 0)
                          {
                            byte[] tmp = new byte[global_rx_rowbuffer.length - Cactual];
                            System.arraycopy(global_rx_rowbuffer, Cactual, tmp, 0, global_rx_rowbuffer.length - Cactual);
                            global_rx_rowbuffer = new byte[tmp.length];
                            System.arraycopy(tmp, 0, global_rx_rowbuffer, 0, tmp.length);
                          }
                        return;
                      }
                    byte[] tmp = new byte[packetlen];
                    System.arraycopy(global_rx_rowbuffer, Cactual, tmp, 0, packetlen);
                    tmp_ByteBuffer = ByteBuffer.wrap(tmp);
                    tmp_ByteBuffer.position(2);
                    actualpid = tmp_ByteBuffer.getShort();
                    tmp_ByteBuffer.rewind();

                    CAENQueue coda = new CAENQueue();
                    coda.enqueue(tmp_ByteBuffer);
                    // put replaces any queue already held for this packet id, so an undelivered
                    // reply with the same id is dropped.
                    PacketCache.put(actualpid, coda);


                    // A length of 18 moves the scan straight to the byte after this packet.
                    Cactual = Cactual + packetlen;
                    continue;
                  }
                else
                  {
                    if (Cactual != 0)
                      {
                        byte[] tmp = new byte[global_rx_rowbuffer.length - Cactual];
                        System.arraycopy(global_rx_rowbuffer, Cactual, tmp, 0, global_rx_rowbuffer.length - Cactual);
                        global_rx_rowbuffer = new byte[tmp.length];
                        System.arraycopy(tmp, 0, global_rx_rowbuffer, 0, tmp.length);
                      }
                    return;
                  }
              }
            tmp_ByteBuffer = ByteBuffer.wrap(global_rx_rowbuffer);
            tmp_ByteBuffer.position(Cactual);
            short avpheader = tmp_ByteBuffer.getShort();
            short packetlen = tmp_ByteBuffer.getShort();


              if(avpheader==0 && packetlen>=6)
              {
                  if(packetlen>(global_rx_rowbuffer.length-Cactual))
                  {
                      //Poxxa fuori
                      if(Cactual!=0)
                      {
                          byte[] tmp = new byte[global_rx_rowbuffer.length-Cactual];
                          System.arraycopy(global_rx_rowbuffer, Cactual, tmp, 0, global_rx_rowbuffer.length-Cactual);
                          global_rx_rowbuffer=new byte[tmp.length];
                          System.arraycopy(tmp, 0, global_rx_rowbuffer, 0 , tmp.length);
                      }
                      return;
                  }

                  byte[] tmp = new byte[packetlen];
                  System.arraycopy(global_rx_rowbuffer, Cactual, tmp, 0, packetlen);

                  tmp_ByteBuffer = ByteBuffer.wrap(tmp);
                  short type = tmp_ByteBuffer.getShort();  //AVPHeader
                  type = tmp_ByteBuffer.getShort();
                  type = tmp_ByteBuffer.getShort();
                  tmp_ByteBuffer = ByteBuffer.wrap(tmp);

                  //AVP packets are queued under the current inventory packet id
                  actualpid = this.InventoryPID;
                  // Unlike CRPA replies, AVPs pile up in arrival order behind earlier ones for the
                  // same id. Until SetInventoryPID is called that id is 0.
                  boolean res = PacketCache.containsKey(actualpid);
                  //if exists another packet in the queue put it on top else initialize the queue
                  if(!res)
                  {
                       CAENQueue coda = new CAENQueue();
                       coda.enqueue(tmp_ByteBuffer);
                       PacketCache.put(actualpid, coda);
                  }
                  else
                  {
                  //Otherwise update the existing queue
                    try{
                       CAENQueue coda = PacketCache.get(actualpid);
                       coda.enqueue(tmp_ByteBuffer);
                       PacketCache.remove(actualpid);
                       PacketCache.put(actualpid, coda);
                       }
                    catch(NullPointerException err)
                       {
                           //Ne else condition like a try/catch/else
                           CAENQueue coda = new CAENQueue();
                           coda.enqueue(tmp_ByteBuffer);
                           PacketCache.put(actualpid, coda);
                       }

                  }
                Cactual=Cactual+packetlen;
                continue;
              }
            Cactual++;
          }
        // Bytes before Cactual were either queued or skipped as noise. Fewer than seven remain,
        // and they are kept for the next call.
        if (Cactual!=0)
          {
		  			//Drop the consumed bytes from the raw buffer
            byte[] tmp = new byte[global_rx_rowbuffer.length-Cactual];
            System.arraycopy(global_rx_rowbuffer, Cactual, tmp, 0, global_rx_rowbuffer.length-Cactual);
            global_rx_rowbuffer=new byte[tmp.length];
            System.arraycopy(tmp, 0, global_rx_rowbuffer, 0 , tmp.length);
          }
    }

    /**
     * FIFO of packets for one packet id.
     */
    private class CAENQueue
    {

    private LinkedList<ByteBuffer> list = new LinkedList<ByteBuffer>();

    public CAENQueue() {
    // nothing to do
    }

    public boolean isEmpty() {
    return list.size()==0;
    }

    public void enqueue (ByteBuffer item) {
    list.add (item);
    }

    /**
     * Throws IndexOutOfBoundsException on an empty queue, so callers check isEmpty or the cache
     * key first.
     */
    public ByteBuffer dequeue() {
    ByteBuffer item = list.get (0);
    list.remove (0);
    return item;
    }

    //returns but doesn't remove element
    public ByteBuffer peek () {
    return list.get(0);
    }
    }


    /**
     * Must be set before an inventory's AVP packets arrive, or they are filed under the previous
     * id.
     */
    private void SetInventoryPID(short p)
    {
      InventoryPID=p;
    }
    private short getAVPPid()
    {
      return InventoryPID;
    }

    protected void clearGBuffer()
    {
    	// Guarded by the same mutex as the parsers, so a reset never lands in the middle of a
    	// parse.
    	synchronized(SerialBufferMutex) {global_rx_rowbuffer=null;}
    }


    /**
     * Appends an 8-byte frame to the raw buffer and parses it as if the reader had sent it. Its
     * first short is 0 and its second is 8, so UpdateCache files it as an AVP under the current
     * inventory packet id.
     */
    private void emulateAbort() {
        int start=0;
        byte[] resCode = new byte[] {(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x08,(byte)0x00,(byte)0x02,(byte)0x00,(byte)0x00};
        synchronized(SerialBufferMutex)
        {
            try
            {
                boolean HaveToEnqueue = false;
                int size = 0;
                // A null buffer, as left by clearGBuffer, makes the synthetic frame the whole
                // buffer.
                if (global_rx_rowbuffer == null)
                {
                    HaveToEnqueue = false;
                }
                else
                {
                    HaveToEnqueue = true;
                    size = global_rx_rowbuffer.length;
                }

                final int rx_data_len = 8;

                if (rx_data_len < 1)
                    return;


                size = size + rx_data_len;
                byte[] tmp = new byte[size];

                if (HaveToEnqueue)
                {
                    System.arraycopy(global_rx_rowbuffer, 0, tmp, 0, global_rx_rowbuffer.length);
                    start = global_rx_rowbuffer.length;
                }

                int numBytes = rx_data_len;
                System.arraycopy(resCode, 0, tmp, start, numBytes);

                global_rx_rowbuffer=new byte[tmp.length];
                System.arraycopy(tmp, 0, global_rx_rowbuffer, 0 , tmp.length);
                UpdateCache();
            }
            catch(Exception e)
            {
                System.out.println(e.toString());
            }
        }
    }


      /**
       * Sends the whole backing array of the packet's buffer, ignoring its position and limit.
       * Returns false on an IOException or when the connection is neither TCP nor RS232. The
       * packet also becomes OBuffer, which GetPacketLength reads.
       */
      private synchronized boolean SendPacket(CAENRFIDOutPacket pack)
      {
    	  byte[] tmp=pack.OBuffer.array();

    	  OBuffer=ByteBuffer.wrap(tmp);

        if (ConnectionType == CAENRFIDPort.CAENRFID_TCP)
        {
            boolean Result = true;

            OBuffer.rewind();
            try{
            	TCPOut.flush();
            	TCPOut.write(OBuffer.array());
            	TCPOut.flush();
            }
            catch(IOException error)
            {
                Result=false;
            }

            return Result;
        }
        else if (ConnectionType == CAENRFIDPort.CAENRFID_RS232)
        {
          boolean Result = true;
              OBuffer.rewind();
              byte[] b = OBuffer.array();
          try{
                // For a one-byte packet the flush before the write is skipped.
                if(OBuffer.capacity()!=1)
                {
                	RS232Out.flush();
                }
                RS232Out.write(b);
                RS232Out.flush();
              }
          catch(IOException error)
              {
                Result=false;
              }
          return Result;

        }
        return false;
      }


    //Polls the packet cache for the reply packet, retrying every 10 ms
      private CAENRFIDInPacket GetPacket(short Id, short Command)
      {
          int i = 0;
          // 1000 tries of 10 ms give about ten seconds. On timeout null is returned, not an
          // exception.
          int to = 1000;
          CAENRFIDInPacket pack = null;
          boolean out = false;
          while (!out && (i < to))
          {
            try
            {
              pack = _buffer._GetPacket(Id, Command);
              if (pack != null)
                  out = true;
              else
              {
                // An interrupt during this sleep is swallowed and the attempt is not counted.
                Thread.sleep(10);
                i++;
              }

            }
            catch (IOException ioe) {
                if (ioe.getMessage().equals("TIMEOUT"))
                    out = true;
            }
            catch (InterruptedException e) {}
          }
          return pack;
      }

    //Polls the packet cache for the reply packet, retrying every 10 ms; throws when no packet arrives
      private CAENRFIDInPacket GetPacket(short Id) throws CAENRFIDException
      {
          int i = 0;
          // 100 tries of 10 ms give about one second before CAENRFIDException. Command -1 skips
          // the header and command checks.
          int to = 100;
          CAENRFIDInPacket pack = null;
          boolean out = false;
          while (!out && (i < to))
          {
            try
            {
              pack = _buffer._GetPacket(Id,(short)-1);
              if (pack != null)
                  out = true;
              else
              {
                Thread.sleep(10);
                i++;
              }

            }
            catch (IOException ioe) {
                if (ioe.getMessage().equals("TIMEOUT"))
                    out = true;
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends polling early and returns null instead of throwing, since i is
                // still below to.
                out = true;
            }
          }
          if (i==to)
          {
              throw new CAENRFIDException();
          }
          return pack;
      }


   
    /**
     * Takes the oldest queued packet for Id. A key stays in PacketCache only while its queue is
     * non-empty, so containsKey also means dequeue will not fail. Any exception inside yields
     * null.
     */
    private synchronized CAENRFIDInPacket _GetPacket(short Id, short Command)throws IOException
    {
      ByteBuffer buff = null;
      CAENRFIDInPacket myBuffer = null;
      CAENQueue coda =null;
      short pid=Id;
      try
        {
          if (ConnectionType == CAENRFIDPort.CAENRFID_RS232)
            {

              synchronized(SerialBufferMutex)
                {
                  boolean res = PacketCache.containsKey(pid);
                  //Retrieve and update queue
                  if(res)
                  {
                  //If exists, update the queue by removing the first element
                  coda=PacketCache.get(pid);
                  buff = coda.dequeue();
                  PacketCache.remove(pid);
                  if(!coda.isEmpty()) PacketCache.put(pid, coda);
                  myBuffer = new CAENRFIDInPacket(buff.array());
                  if (Command != -1)
                    {
                    res=false;
                        res=myBuffer.CheckHeader(pid);
                        res=myBuffer.CheckCommand(Command);
                        if (!res)
                          {
                            coda=new CAENQueue();
                            coda.enqueue(buff);
                            PacketCache.put(pid, coda);
                          }
                    }
                  }
                }
            }

            if(ConnectionType== CAENRFIDPort.CAENRFID_TCP)
            {

                synchronized(SerialBufferMutex)
                {
                    boolean res = PacketCache.containsKey(pid);
                    //Retrieve and update queue
                    if(res)
                    {
                    //If exists, update the queue by removing the first element
                    coda=PacketCache.get(pid);
                    buff = coda.dequeue();
                    PacketCache.remove(pid);
                    if(!coda.isEmpty()) PacketCache.put(pid, coda);
                    myBuffer = new CAENRFIDInPacket(buff.array());
                    if (Command != -1)
                    {
                    res=false;
                    res=myBuffer.CheckHeader(pid);
                    res=myBuffer.CheckCommand(Command);
                            if (!res)
                            {
                              coda=new CAENQueue();
                              coda.enqueue(buff);
                              PacketCache.put(pid, coda);
                            }
                     }
                    }
                }
            }
          return myBuffer;
        }
        catch(Exception e)
        {
            return null;
        }

    }


    /**
     * Reads the 10-byte header at IBuffer's position: short version 1, short Id, int vendor id
     * 21336, short length. On a match the position stays after the header. Otherwise it is
     * restored and false is returned.
     */
    private boolean CheckHeaderInside(short Id)throws IOException
    {
      int pos_backup = IBuffer.position();

      //CheckTotal Length
      int rem = IBuffer.capacity() - pos_backup;
      // Fewer than 10 bytes left cannot hold a header.
      if (rem < 10) return false;

      short TxVer;
      short lId;
      try
      {
        TxVer = IBuffer.getShort();
        lId = IBuffer.getShort();
      }
      catch(BufferUnderflowException error)
      {
        throw new IOException("BADPACKET");
      }

      int VendorID = IBuffer.getInt();
      if ((TxVer == 1) && (lId == Id) && (VendorID == 21336))
      {
        try
        {
          IBuffer.getShort();  //LEN
        }
        catch( BufferUnderflowException error)
        {
          IBuffer.position(pos_backup);
          throw new IOException("BADPACKET");
        }
        return true;
      }
      else
      {
        IBuffer.position(pos_backup);
        return false;
      }
    }



    /**
     * Reads the length field at offset 8 of the packet last passed to SendPacket, leaving
     * OBuffer's position unchanged.
     */
    private short GetPacketLength()
    {
      int pos_backup = OBuffer.position();
      OBuffer.position(8);
      short len = OBuffer.getShort();
      OBuffer.position(pos_backup);
      return len;
    }
  }
}
