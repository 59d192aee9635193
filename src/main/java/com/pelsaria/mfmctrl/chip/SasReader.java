/*
 * Reads the FeliCa blocks listed in SasDefinition.READING_INFO and turns their byte ranges into
 * hex-string items. The constructor and getSasReadResultList walk the same list by the same rule:
 * a block counts only when its node code or block number differs from the entry just before it.
 * Because of this, the nth distinct block lines up with data[n]. Several entries can share one
 * block, and each cuts its own slice from it.
 */
package com.pelsaria.mfmctrl.chip;

import com.pelsaria.cmnlib.util.CommonUtil;
import com.pelsaria.mfc.Block;
import com.pelsaria.mfc.BlockList;
import com.pelsaria.mfmctrl.data.SasReadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * SASテーブルを読み取るクラス<br/>
 * SasDefinitionで指定されたブロックを読み取り、<br/>
 * 読取に成功したブロックだけ結果リストに含める<br/>
 */
public class SasReader extends FelicaReader {

	/**
	 * コンストラクタ
	 * SasDefinitionから読み出すブロックを指定し、blocklistを作成する
	 */
	public SasReader() {
		super(new BlockList());
		
		// These sentinels make the first entry count as a new block. Only adjacent repeats are
		// skipped, so the node/block sequence A0, A0, A1, A0 yields three blocks.
		int lastNodeCode = -1;
		int lastBlockNo = -1;
		
		for (int cnt = 0; cnt < SasDefinition.READING_INFO.size(); cnt++) {
			
			SasDefinition.ReadingInfo ri = SasDefinition.READING_INFO.get(cnt);
			
			// 直前のSASノードと同じブロックを２回読み取ってしまうことを防ぐ
			if ((lastNodeCode != ri.nodeCode) || (lastBlockNo != ri.blockNumber)) {
				// SASテーブルを構成するブロックリストのオブジェクトを生成
				Block miniBlock = new Block(ri.nodeCode, ri.blockNumber);
				
				blocklist.add(miniBlock);
				
				lastNodeCode = ri.nodeCode;
				lastBlockNo = ri.blockNumber;
			}
		} 
	}

	/**
	 * SASテーブルのリストを返却する
	 *
	 * @return List<SasReadItem> SASテーブルの読取結果リスト
	 */
	public List<SasReadItem> getSasReadResultList() {
		List<SasReadItem> srrList = new ArrayList<SasReadItem>(0);
		int lastNodeCode = -1;
		int lastBlockNo = -1;
		// Advances once per block that the constructor added, even when the read fails, so later
		// entries stay aligned with their data elements.
		int index = 0;
		boolean readEnable = false;
		byte[] bytedata = null;
		
		// 対象のブロックデータを正常に読み取ることができていない場合は、SASテーブルリストは空のリストとする
		if (isDataExist()) {
			for (int cnt = 0; cnt < SasDefinition.READING_INFO.size(); cnt++) {
				
				SasDefinition.ReadingInfo ri = SasDefinition.READING_INFO.get(cnt);

				// 直前のSASノードと違う場合は、新しくブロックの読取が必要
				if ((lastNodeCode != ri.nodeCode) || (lastBlockNo != ri.blockNumber)) {
					// Cleared before each new block, so a failed read drops every entry sharing
					// that block.
					readEnable = false;
					
					try {
						// 対象ブロックの読取(16byte)を行う
						bytedata = getByteData(data[index]);
						readEnable = true;
					} catch (FelicaReaderException sre) {
						// 読取に失敗した場合は、このブロックを結果に含めない
					}
					
					lastNodeCode = ri.nodeCode;
					lastBlockNo = ri.blockNumber;
					index++;
				}
				
				// 読取に失敗がなければ、FeliCa読取結果のリストを作成する
				if (readEnable) {
					// Entries that repeat the previous block arrive here with the bytedata read
					// for the earlier entry.
					byte[] targetbyte = getTargetByte(bytedata, ri.startPosition, ri.readingLength);
					SasReadItem srr = new SasReadItem(CommonUtil.binToHexString(targetbyte), String.valueOf(ri.blockName));
					
					// 既にリストの中に同じ内容がある場合は、リストに追加しない
					if(!srrList.contains(srr)) {
						srrList.add(srr);
					}
				}
			}
		}
		
		return srrList;
	}

	// FeliCa RWコマンド固有のパラメータ（クラスコード）を設定
	@Override
	public int getClassCode() {
		return 0x07;
	}

	// FeliCa RWコマンド固有のパラメータ（機能）を設定
	@Override
	public int getFunctionCode() {
		return 0x13;
	}

}
