/*
 * Decodes a binary resource pack in one pass, filling arrays of strings, frame rectangles,
 * animation groups, index tables and per-group attachments. The fourth header byte is a digit
 * character giving the format version, which decides whether the strings, frame extra bytes,
 * per-frame offset data and attachments are present. Sections are read in a fixed order because
 * each follows the previous one in the stream. A read error is printed, and every array not yet
 * reached stays null.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**资源包
 * 
 */
public class PackedData {
	/**
	 * 一个包中的字符串表
	 */
	public String[] strings;
	/**一个包中的图片帧链表
	 */
	public Rect[] frames;
	/**一个包中的动画组链表
	 */
	public EntityRegistry[] groups;
	/**
	 * 一个包中的动画组索引表链表
	 */
	public IndexTable[] indexes;
	/*附加链表*/
	public ActionBuilder extras[];
	
	/**
	 * Leaves every array null.
	 */
	public PackedData(){}
	
	public PackedData(byte[] data){
		parse(data);
	}
	
	/**解析数据包
	 * @param data
	 */
	private void parse(byte[] data){
		try {
			ByteArrayInputStream is = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream( is );

			// The header is taken straight from the array, so the version is known before the
			// stream is read.
			byte[] head = new byte[4];
			head[0] = data[0];
			head[1] = data[1];
			head[2] = data[2];
			head[3] = data[3];
			// 文件头第4个字节为版本号字符
			int version = head[3] - '0';
			
			
			int cnt  = 0;
			if( version >= 2 ){
				// From version 2, the stream moves past the 4 header bytes and a UTF string that
				// is read and discarded.
				dis.read( head , 0 , 4 );
				dis.readUTF();
				cnt = dis.readShort();
				
				strings = new String[cnt];		
				for( int i = 0; i < cnt; i++ ){
					strings[i] = dis.readUTF();
				}
			}
			// Counts are signed shorts, so one section holds at most 32767 entries.
			cnt = dis.readShort();
			frames = new Rect[cnt];
			
			for( int i = 0 ; i < cnt ; i++ ){
				frames[i] = new Rect();	
				frames[i].x = dis.readShort();
				frames[i].y = dis.readShort();
				frames[i].width = dis.readShort();
				frames[i].height = dis.readShort();
		
				if( version >= 2 ){
					frames[i].extra = dis.readByte();
				}
			}
			
			cnt = dis.readShort();
			groups = new EntityRegistry[cnt];
			
			for( int i = 0 ; i < cnt ; i++ ){
				// Each group stores its frame count first, then the bounding box and collision
				// box, then the frames.
				short durationcount  = dis.readShort();
				
				groups[i] = new EntityRegistry();
				groups[i].boundingBox.x = dis.readShort();
				groups[i].boundingBox.y = dis.readShort();
				groups[i].boundingBox.width = dis.readShort();
				groups[i].boundingBox.height = dis.readShort();
				groups[i].collisionBox.x = dis.readShort();
				groups[i].collisionBox.y = dis.readShort();
				groups[i].collisionBox.width = dis.readShort();
				groups[i].collisionBox.height = dis.readShort();
				for( int j = 0 ; j < durationcount ; j++ ){
					short rx = dis.readShort();
					short ry = dis.readShort();
					short rx2 = dis.readShort();
					short ry2 = dis.readShort();

					short offx = 0, offy = 0;
					short move = 0;
					// Files up to version 2 store no offsets, so frames default to zero offsets
					// and movement, special 100 and flags 0.
					byte special = 100;
					int flags = 0;
					// The test is strictly greater than 2, so version 2 files have strings and
					// attachments but not these per-frame fields.
					if( version > 2 ){
						offx = dis.readShort();
						offy = dis.readShort();
						move = dis.readShort();
						special = dis.readByte();
						flags = dis.readInt();
					} 
						
					SpriteFrame fd = new SpriteFrame(rx,ry,rx2,ry2,offx,offy,move, special, flags);

					groups[i].frameList.addElement(fd);
				}
			}

			cnt = dis.readShort();
			indexes = new IndexTable[cnt];
			
			for( int i = 0 ; i < cnt ; i++ ){
				indexes[i] = new IndexTable();
				indexes[i].indices = new int[ dis.readShort() ];
				
				for( int j = 0 ; j < indexes[i].indices.length ; j++ ){
					indexes[i].indices[j] = dis.readShort();
				}
			}
			
			if( version >= 2 ){
				// Each group has one attachment block, in group order, and each block starts with
				// its count. A count of 0 leaves widgets null.
				for( int i = 0; i < groups.length; i++ ){
					cnt = dis.readShort();
					if( cnt > 0 ){
						groups[i].widgets = new Vector<ActionBuilder>();	
					}
					for ( int j = 0; j < cnt ; j++ ) { 
						ActionBuilder xx = new ActionBuilder();
						xx.text = dis.readUTF();
						xx.code = dis.readUTF();
						xx.frame = dis.readShort();
						xx.items = new Rect();
						xx.items.x = dis.readShort();
						xx.items.y = dis.readShort();
						xx.items.width = dis.readShort();
						xx.items.height = dis.readShort();
						xx.slots[0] = dis.readShort();
						xx.slots[1] = dis.readShort();
						xx.slots[2] = dis.readShort();
						xx.slots[3] = dis.readShort();
						// 全为0表示未设置
						if ( 
							xx.slots[0] == 0 &&
							xx.slots[1] == 0 &&
							xx.slots[2] == 0 &&
							xx.slots[3] == 0 ) {
							// -1 in every slot marks the slots as unset.
							xx.slots[0] = -1;
							xx.slots[1] = -1;
							xx.slots[2] = -1;
							xx.slots[3] = -1;
						}							
						
						// The text "-1" gives a timer of -1.
						if ( xx.text.equals("-1") ) {
							xx.timer = -1;
						}						
						
						groups[i].widgets.addElement(xx);
					} 
				}
			}
			
			dis.close();
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
}
