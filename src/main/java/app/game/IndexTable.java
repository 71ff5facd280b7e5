package app.game;

/**动画组的索引表
 * 
 */
public final class IndexTable {
	/**动画当前帧对应的索引
	 */
	int[] indices;
}
