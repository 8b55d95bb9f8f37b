/*
 * Keeps a ranking table in a RecordStore, named by the caller on each access. The constructor
 * reads the stored text and splits it into scoreTable rows. submitScore updates an existing name's
 * row or stages a new one. buildRecordString then sorts the rows by score, highest first, and
 * serialises up to capacity of them, and saveRecord writes that text back. recordId is shared
 * state: findRecordId sets it, and readRecord and saveRecord read it right after, so each lookup
 * must precede the matching read or write.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps a high-score table in one RMS record. Each row is name,score,stage. The whole text is
 * stored with writeUTF under the "record:" prefix.
 */
public final class ScoreStore
{
    /**
     * Id of the record last matched by findRecordId, or -1 when none matched; every lookup resets
     * it.
     */
    public int        recordId;
    /**
     * Number of ranked rows kept and written out.
     */
    public int        capacity;
    /**
     * Holds capacity + 1 rows of {name, score, stage}; the extra last row stages an incoming entry
     * before sorting.
     */
    public String[][] scoreTable = null;
    /**
     * Stored text without its prefix, as last read or written; null when nothing is stored yet.
     */
    public String     rawData    = null;

    /**
     * The type selects the "attribute:" or "record:" prefix, used both when writing and when
     * finding a record.
     */
    public static int TYPE_ATTRIBUTE = 0;
    public static int TYPE_RECORD    = 1;

    public ScoreStore(String name, int capacity)
    {
        recordId = -1;
        scoreTable = new String[capacity + 1][3];
        this.capacity = capacity;
        
        rawData = readRecord(name, TYPE_RECORD);

        if (rawData != null)
        {
            int n;
            // Row n takes flat fields n*3 to n*3+2; from "a,90,3,b,70,2," row 1 becomes b, 70, 2.
            for (n = 0; n < capacity; n++)
            {
                if (splitField(rawData, n * 2) == null)
                {
                    break;
                }
                scoreTable[n][0] = splitField(rawData, n * 3);
                scoreTable[n][1] = splitField(rawData, n * 3 + 1);
                scoreTable[n][2] = splitField(rawData, n * 3 + 2);
            }
        }
    }

    /**
     * Prefixes the text and encodes it with writeUTF, then overwrites the record carrying the same
     * prefix or adds a new one; errors are printed, and failing to open the store skips the write.
     */
    private void saveRecord(String name, String str, int type)
    {
        if (type == TYPE_ATTRIBUTE)
        { 
            str = new StringBuffer("attribute:").append(str).toString();
        }
        else if (type == TYPE_RECORD)
        { 
            str = new StringBuffer("record:").append(str).toString();
        }

        RecordStore rs = null;

        try
        {
            rs = RecordStore.openRecordStore(name, true);
        }
	    catch (RecordStoreException ex)
        {
            ex.printStackTrace( );
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream      dos  = new DataOutputStream(baos);

        try
        {
            dos.writeUTF(str);
        }
	    catch ( IOException e )
        {
            e.printStackTrace( );
        }

        byte buffer[] = baos.toByteArray();

        try
        {
            baos.close();
            dos.close();
        } 
	    catch ( IOException e)
        {
            e.printStackTrace( );
        }

        try
        {                  //重置recordId
            // The lookup runs just before the write so that setRecord targets the record found
            // now, not an id left from an earlier call.
            findRecordId( name, type);
        }
	    catch (Exception ex)
        {
            ex.printStackTrace( );
        }

        //存储数据
        try
        {
            if (recordId != -1)
            {
                rs.setRecord(recordId, buffer, 0, buffer.length);               
            }
            else
            {
                rs.addRecord( buffer, 0, buffer.length );
            }
        }
	    catch ( RecordStoreException ex)
        {
            ex.printStackTrace( );
        }   
            
    }
	 
    /**
     * Returns the stored text with its prefix removed, or null when no record has the prefix or
     * the store cannot be read.
     */
    private String readRecord(String name, int type)
    { 
        RecordStore rs = null;
        byte buffer[]  = null;
        try
        {
            rs = RecordStore.openRecordStore(name, true);
            findRecordId(name, type);
            if ( recordId == -1 )
            {
                return null;
            }
            buffer = rs.getRecord( recordId );	
        } 
        catch ( Exception ex )
        {
            ex.printStackTrace( );		
            return null;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream( buffer );
        DataInputStream      dis  = new DataInputStream( bais );

        String data = null;
        try
        {
            data = dis.readUTF();
        } 
	    catch (IOException e )
        {
            e.printStackTrace( );
        }
        
        if (type == TYPE_ATTRIBUTE)
        {
            data = data.substring(new String("attribute:").length());
        }
        else if (type == TYPE_RECORD)
        {
            data = data.substring(new String("record:").length());
        }
       
        return data;
    }
	
    /**
     * Scans every record in enumeration order, decoding each with readUTF, and takes the first one
     * whose text starts with the prefix for the type.
     */
    private void findRecordId(String name, int type) throws Exception
    {
        recordId = -1;
        RecordStore rs = null;
        byte buffer[]  = null;
        String data = null;
        try
        {
            rs = RecordStore.openRecordStore(name, true);
        }
	    catch (RecordStoreException ex)
        {
            ex.printStackTrace( );
        }

        RecordEnumeration re = rs.enumerateRecords( null, null, false );

        while ( re.hasNextElement())
        {
            int nextId = re.nextRecordId();
            buffer = rs.getRecord(nextId);

            ByteArrayInputStream inputByte = new ByteArrayInputStream(buffer);
            DataInputStream      input     = new DataInputStream(inputByte);

            try
            {
                data = input.readUTF();
                inputByte.close();
                input.close();
            }
	        catch (IOException ex)
            { 
                ex.printStackTrace();
            }

            if ( type == TYPE_ATTRIBUTE )
            {
                if ( data.startsWith( "attribute:" ))
                {
                    recordId = nextId;
                    return;
                }
            }
            else if ( type == TYPE_RECORD )
            {				
                if ( data.startsWith( "record:" ))
                {					
                    recordId = nextId;
                    return;
                }
            }
        }			
    }

    /**
     * Returns the 0-based index-th comma-separated field, ignoring one trailing comma, by cutting
     * the text after each comma in turn. For "a,90,3,b,70,2,", index 3 gives "b", 5 gives "2" and
     * 6 gives null. Text whose only comma is the trailing one gives null.
     */
    private static String splitField (String line, int index)
    {
        int len = line.length();

        char ch = line.charAt(len - 1);

        if ( ch == ',')
        {
            line = line.substring(0, len - 1);
            if ( line.indexOf(',') == -1 )
            {
                return null;
            }
        }

        int pos2 = line.indexOf(',');

        int foundNumber = 0;

        if ( index > 0 && line.indexOf(',') != -1 )
        {
            for (int i = 0; i < index; i++)
            {
                line = line.substring(pos2 + 1);
                pos2 = line.indexOf(',');

                if ( pos2 == -1) 
                {
                    // Reaching the last field counts once, so only a second step past it counts as
                    // out of range below.
                    ++foundNumber;
                }
            }
        }
        
        if ( pos2 != -1)
        {
            line = line.substring(0, pos2);
        }
        else if ( foundNumber > 1 )
        {
            return null;
        }

        return line;
    }

    /**
     * newRecord, when given, goes into the staging row. Rows with no score count as 0, so they
     * sink during the sort.
     */
    private String buildRecordString(String oldRecord, String newRecord)
    {
        int len = scoreTable.length;

        int[] scores = new int[len];

        String newScore = null;
        String newName  = null;
        String newStage = null;
        
        if (newRecord != null)
        {
            newScore = splitField(newRecord, 1);
            newName  = splitField(newRecord, 0);
            newStage = splitField( newRecord, 2 );
            
            scoreTable[len - 1][0] = newName;
            scoreTable[len - 1][1] = newScore;
            scoreTable[len - 1][2] = newStage;
        }

        for (int i = 0; i < len; i++)
        {
            if (scoreTable[i][1] != null)
            {
                // Scores are parsed from the stored strings, so a row must hold digits in its
                // score field.
                scores[i] = Integer.parseInt( scoreTable[i][1]);
            }
        }

        int max = scores.length - 1;

        StringBuffer sb = new StringBuffer( "" );


        // With no earlier record, only the new entry is written, and without a trailing comma. It
        // moves from the staging row to the first row.
        if (oldRecord == null)
        {
            sb.append(newName).append(",").append(newScore).append(",").append(newStage);
            scoreTable[0] = scoreTable[len - 1];
            scoreTable[len - 1] = new String[3];
            return sb.toString();
        }
        
        //降序冒泡排序,同时交换同一行的其余字段
        for (int i = 0; i < scores.length; i++)
        { 
			// Each pass bubbles the smallest remaining score to the end, and max shrinks by one so
			// sorted rows are not compared again. For example, capacity 2 with a 90, b 70 and new
			// c 80 sorts to a, c, b, and b, left in the staging row, is not written.
			for (int j = 0; j < max; j++)
            { 
                if (scores[j] < scores[j + 1])
		        { 
				    int tmp = scores[j + 1];
				    scores[j + 1] = scores[j];
			  	    scores[j] = tmp;

			        String cache = scoreTable[j + 1][0];
			        scoreTable[j + 1][0] = scoreTable[j][0];
			        scoreTable[j][0] = cache;

                    cache = scoreTable[j + 1][1];
			        scoreTable[j + 1][1] = scoreTable[j][1];
					scoreTable[j][1] = cache;

					cache = scoreTable[j + 1][2];
			        scoreTable[j + 1][2] = scoreTable[j][2];
			        scoreTable[j][2] = cache;

			    }
		    }
             
		    max--;
        }
        // The row left in the staging slot is not written, so it is dropped here as well.
        scoreTable[len - 1] = new String[3];

        // Writing stops at capacity or at the first row with a missing field, and every written
        // row ends with a comma.
        for (int i = 0; (i < capacity) && (scoreTable[i][0] != null) && (scoreTable[i][1] != null) && (scoreTable[i][2] != null); i++)
        { 
            sb.append(scoreTable[i][0]).append(",").append(scoreTable[i][1]).append(",").append(scoreTable[i][2]).append(",") ;
        }

        return sb.toString();
    }
    
    /**
     * record is the store name. A name already in the table has its score and stage replaced even
     * when lower, and true is returned.
     */
    public final boolean submitScore(String record, String hostName, int score, int stage)
    {
        if (hasName(hostName))
        {
            for (int i = 0; i < capacity; i++)
            {
                if (hostName != null)
                {
                    if (scoreTable[i][0].equals(hostName))
                    {
                        scoreTable[i][1] = String.valueOf(score);
                        scoreTable[i][2] = String.valueOf(stage);
                        break;
                    }
                }
            }

            saveRecord(record, rawData = buildRecordString(rawData, null), TYPE_RECORD);

            return true;
        }
        else if ((scoreTable[capacity - 1][1] != null && score < Integer.parseInt( scoreTable[capacity - 1][1]) ))
        {
            return false;
        }
        else
        {   
            // Built as "name,score,stage" so buildRecordString can split it with splitField.
            StringBuffer sb = (new StringBuffer(hostName)).append(",").append(score).append(",").append(stage);

            String newRecord = sb.toString();
            saveRecord(record, rawData = buildRecordString(rawData, newRecord), TYPE_RECORD);

            return true;
        }
    }

    public final boolean canRank(int score)
    {
        // Ties rank: with a lowest kept score of 120, a score of 120 returns true and 119 returns
        // false.
        if ( scoreTable[ capacity - 1] [1] == null || score >= Integer.parseInt(scoreTable[capacity -1][1]) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Matches names exactly, skipping empty rows.
     */
    public final boolean hasName(String name)
    {
        for (int i = 0; i < capacity; i++)
        {
            if ((scoreTable[i][0] != null) && (name.equals(scoreTable[i][0])))
            {
                return true;
            }
        }
        return false;
    }
}
