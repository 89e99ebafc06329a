// Stand-in for the Luban image compression library (top.zibin.luban), which no registry serves: only the members this app calls.
package top.zibin.luban;

/**
 * 决定一张图要不要压缩：返回 false 时原样交回该文件。
 */
public interface CompressionPredicate
{
	boolean apply(String path);
}
