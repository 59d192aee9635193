/*
 * Marks the first-run tutorial screen; actStart posts the service-start event with this structure,
 * and the type tag TUTORIAL_FIRST lets callers cast to this class.
 */
package com.pelsaria.mfm.main.presenter.structure;

import com.pelsaria.mfm.main.presenter.internal.StateController;
import com.pelsaria.mfm.main.presenter.internal.StateMachine;

/**
 * チュートリアル表示（初回起動時）に対する制御情報.
 *
 *
 */
public class TutorialFirstDrawStructure extends CloseDrawStructure {

    /**
     * コンストラクタ
     */
    public TutorialFirstDrawStructure() {
        super(StructureType.TUTORIAL_FIRST);
    }

    /**
     * TutorialFirstからアプリを開始する宣言します
     */
    public void actStart() {
        StateController.postStateEvent(StateMachine.Event.EV_SERVICE_START, this);
    }
}
