/*
 * Keeps a fixed array of reusable buffers as a ring, with a write index, a read index and one bit
 * per slot in readable marking unread data. overwrite fills the slot at the write index, either
 * reusing its buffer or creating one through the factory on first use. pop returns the buffer at
 * the read index and clears its bit. Index and bit updates are made while holding the items array
 * lock.
 */
package com.zalsavel.util;

/**
 *複数データリングバッファ
 *
 *リングに連結されたvectorのようなもの。
 *バッファはオブジェクトの生成を廃したプールとして構成される。
 *配列要素はオーバーライトすることで利用できるが、基本、プール人数は少ない必要がある。
 *例えばダブルバッファのように同時に一つ、あるいは二つ渡しとかであればこのクラスを使うメリットがある。
 *実装としてFlowを意識していないので同期が必要なときはコールバックメカニクスをユーザ側で用意すること。
 *基本、１要素を複数スレッドで使う場合オーバーライトはスレッドセーフではない。そのチェックはしていないので注意。
 *
 */
public class RingArray<T extends RingArray.Buffer>{

	static final boolean DEBUG = false;

	/**
	 * バッファオブジェクト用接口
	 *
	 */
	interface Buffer {
		/**
		 *オーバーライト関数
		 * @param p 任意の引数
		 */
		public void overwrite(Object[] p);

		/**
		 *リソース解放準備関数
		 */
		public void release();

		/**
		 *バッファ追加用関数
		 * @return 追加できる時true
		 */
		public boolean canWrite();
	}

	// バッファ生成用ファンクタ
	interface BufferFactory {
		/**
		 * @param param ユーザ引数
		 * @return 生成したバッファ
		 */
		public Buffer create(Object[] param);
	}

	private T[] items;		// 要素全体の配列
	private BufferFactory factory;	// バッファ生成用ファクトリ
	private int write;			// 書き込み口
	private int read;			// 読み込み口
	private int mask;				// バッファ利用状態のフルビット
	private long readable;			// バッファ利用状態ビットフラグ

	public RingArray( T[] items, BufferFactory factory ) {
		this.items = items;
		this.factory = factory;
		write = 0;
		read = 0;
		readable = 0;
		// One bit per slot: with 3 slots mask is (1<<3)-1 = 7, binary 111, which isFull compares
		// against.
		mask = (1 << this.items.length) - 1;
	}

	/**
	 *　上書きする項目が存在しないときの追加関数
	 *
	 *　上書きする項目が存在しないので、BufferFactoryを通して新規作成したバッファを追加
	 * @param item 追加するバッファ
	 * @return bool 追加できる時はtrue
	 */
	private boolean push(T item ) {
		synchronized(items) {
			items[write] = item;
			readable |= (1<<write);
			write++;
			write %= items.length;
		}
		return true;
	}

	/**
	 *オーバーライト関数
	 *
	 * @param params オーバーライト引数配列
	 * @return 成功時true
	 */
	public boolean overwrite(Object[] params) {
		boolean ret = false;
		synchronized(items){
			// A slot whose bit is still set has not been popped yet, so overwrite returns false
			// and leaves the write index where it is.
			if( (readable & (1<<write)) ==0 ) {
				if( items[write]!=null ) {
					// A buffer that reports it cannot be written also makes the call return false
					// without advancing.
					if( items[write].canWrite() ) {
						items[write].overwrite(params);
						readable |= (1<<write);
						write++;
						write %= items.length;
						ret = true;
					}
				} else {
					// An empty slot gets a new buffer created from the same params instead of
					// being overwritten.
					ret = push( (T) factory.create(params) );
				}
			}
		}
		return ret;
	}

	/**
	 *読み出し可能なバッファを取り出す。
	 *
	 * @return 読み出したバッファ。読み出せるバッファがない時はnull。
	 */
	public T pop() {
		T ret=null;
		synchronized(items) {
			// pop proceeds only when the read slot's bit is set, so it returns null on an empty
			// ring and hands out slots in the order they were written.
			if( (readable&(1<<read))!=0 ) {
				if( items[read]!=null ) {
					ret = items[read];
					readable &= (~(1<<read));
					read++;
					read %= items.length;
				}
			}
		}
		return ret;
	}

	/**
	 *バッッファが空か調べる。
	 * @return 各ビットの充足状態。０なら全て空とみなしtrueを返す。
	 */
	public boolean isEmpty() {
		if( readable==0 ) return true;
		return false;
	}

	/**
	 *バッッファが全て書き込まれたか調べる。
	 * @return 各ビットの充足状態。全てのビットが１になっていたらtrueを返す。
	 */
	public boolean isFull() {
		if( (readable&mask)==mask ) return true;
		return false;
	}

	/**
	 *明示的な終了消費の順序関数
	 *
	 *finalizeでは呼び出しの保証はされないので
	 *endthreadなどから呼び出す方がよい
	 */
	public void release() {
		 if( items!=null ) {
			 for( int i=0; i < items.length; i++ ) {
		         if ( items[i]!=null ) {
		        	items[i].release();
		         }
			 }
		 }
	}

	/**
	 * Calls release on finalization, in addition to any explicit call.
	 */
	protected void finalize(){
		release();
	}
}
