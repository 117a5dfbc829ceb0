/*
 * Wraps a native contactless payment kernel behind one Kotlin class whose methods each forward a
 * single call. The calls go to four places: the OlaFacade singleton for candidate selection,
 * transaction flow and outcome queries; the OlaData singleton for EMV tags; the OlaDevice
 * singleton for versions and start-up; and two per-instance objects, a DeviceController and an
 * OlaPublicKey. Queries fill a caller-supplied holder and return an OlaError status. Construction
 * reads versions and a system handle once, and asysInit refreshes that handle.
 */
package ca.dalrerix.agnos.sdk

import android.app.Activity
import android.nfc.Tag
import android.nfc.tech.IsoDep

import ca.dalrerix.agnos.sdk.ola.OlaPublicKey
import ca.dalrerix.agnos.sdk.ola.types.AID
import ca.dalrerix.agnos.sdk.ola.types.BCD
import ca.dalrerix.agnos.sdk.ola.types.OlaCvmEmv
import ca.dalrerix.agnos.sdk.ola.types.OlaError
import ca.dalrerix.agnos.sdk.ola.types.OlaErrorIndicator
import ca.dalrerix.agnos.sdk.ola.types.OlaOutcomeParameter
import ca.dalrerix.agnos.sdk.ola.types.OlaUiRequest
import ca.dalrerix.agnos.sdk.ola.types.PublicKeyData
import ca.dalrerix.agnos.sdk.ola.utils.Holders

import com.app.ola.OlaData
import com.app.ola.OlaDevice
import com.app.ola.OlaFacade
import com.sdk.engine.DeviceController

import kotlin.jvm.JvmOverloads

/**
 * The listener goes only into the new DeviceController. Facade, data and device calls hit
 * process-wide singletons, so two Agnos objects share that kernel state but keep separate
 * controllers and key stores.
 */
class Agnos(listener: DevListener) {
    private val publicKey = OlaPublicKey()
    private var device: DeviceController
    /**
     * These three version strings are read from OlaDevice once in init, and the getters further
     * down return these captured values rather than querying again.
     */
    private val apiVersion: String
    private val implementationVersion: String
    private val agnosVersions: String
    /**
     * This holds the handle taken from OlaDevice at construction, and olaArkosAsysInit replaces it
     * after re-initialising the device.
     */
    private var system: Long

    init {
        device = DeviceController(listener)
        val olaDevice = OlaDevice.instance
        apiVersion = olaDevice.getApiVersion()
        implementationVersion = olaDevice.getImplementationVersion()
        agnosVersions = olaDevice.getAgnosVersions()
        system = olaDevice.getSystemHandle()
    }

    val olaAgnosVersions: String
        get() {
            return agnosVersions
        }

    val olaImplementationVersion: String
        get() {
            return implementationVersion
        }

    val olaApiVersion: String
        get() {
            return apiVersion
        }

    /**
     * In each of these queries the result lands in the holder passed in; the returned OlaError is
     * only the status, so callers must check it before trusting the holder's contents.
     */
    fun olaContactlessGetErrorIndicator(errorIndicator: Holders.SingleObjectHolder<OlaErrorIndicator?>): OlaError {
        return OlaFacade.instance.getErrorIndicator(errorIndicator)
    }

    fun olaContactlessGetUIRequestRestart(request: Holders.SingleObjectHolder<OlaUiRequest?>): OlaError {
        return OlaFacade.instance.getUIRequestRestart(request)
    }

    fun olaContactlessGetUIRequestUponOutcome(request: Holders.SingleObjectHolder<OlaUiRequest?>): OlaError {
        return OlaFacade.instance.getUIRequestUponOutcome(request)
    }

    fun olaContactlessGetOutcome(outcomeParameterSet: Holders.SingleObjectHolder<OlaOutcomeParameter?>): OlaError {
        return OlaFacade.instance.getOutcome(outcomeParameterSet)
    }

    /**
     * This forwards to the shared OlaFacade, so cleaning here affects the kernel state seen by
     * every Agnos instance.
     */
    fun olaContactlessClean() {
        OlaFacade.instance.clean()
    }

    fun olaContactlessDoTransaction(): OlaError {
        return OlaFacade.instance.doTransaction()
    }

    fun olaContactlessPreprocess(): OlaError {
        return OlaFacade.instance.preprocess()
    }

    fun olaContactlessGetCardPreferredLanguage(preferredLanguage: Holders.SingleObjectHolder<CharArray?>): OlaError {
        return OlaFacade.instance.getCardPreferredLanguage(preferredLanguage)
    }

    /**
     * The candidateIndex used here and in olaContactlessGetTagFromCandidate is passed through
     * unchecked; any range checking happens inside OlaFacade.
     */
    fun olaContactlessFinalSelectCandidate(candidateIndex: Int, selIndex: Holders.SingleObjectHolder<Byte?>): OlaError {
        return OlaFacade.instance.finalSelectCandidate(candidateIndex, selIndex)
    }

    fun olaContactlessGetTagFromCandidate(
        candidateIndex: Int,
        tag: Int,
        data: Holders.SingleObjectHolder<ByteArray?>,
    ): OlaError {
        return OlaFacade.instance.getTagFromCandidate(candidateIndex, tag, data)
    }

    /**
     * The candidate count is written into nbCandidate rather than returned.
     */
    fun olaContactlessBuildCandidateList(nbCandidate: Holders.SingleObjectHolder<Int?>): OlaError {
        return OlaFacade.instance.buildCandidateList(nbCandidate)
    }

    /**
     * This commit, olaContactlessAddAIDSupported and olaContactlessFlushAIDSupported all act on
     * the same OlaFacade singleton, so the AID list they manage is shared across instances.
     */
    fun olaContactlessCommitSupportedAIDs() {
        OlaFacade.instance.commitSupportedAIDs()
    }

    /**
     * The three BCD limits may be null and are passed along unchanged, so how a missing limit is
     * treated is decided by addDRLSupported.
     */
    fun olaContactlessAddDRLSupported(
        drl: ByteArray,
        newMaxTransactionLimitNoCvm: BCD?,
        newCvmRequiredLimit: BCD?,
        newFloorLimit: BCD?,
        useGrayScaleReader: Boolean,
        grayScaleContactlessEXPAllowed: Boolean,
        efDrlOid: Int,
    ): OlaError {
        return OlaFacade.instance.addDRLSupported(
            drl,
            newMaxTransactionLimitNoCvm,
            newCvmRequiredLimit,
            newFloorLimit,
            useGrayScaleReader,
            grayScaleContactlessEXPAllowed,
            efDrlOid
        )
    }

    fun olaContactlessAddAIDSupported(
        aidConf: AID,
        grayScaleAllowed: Boolean,
        extendedSelectSupport: Byte,
        additionalTerminalCapabilities: ByteArray,
    ): OlaError {
        return OlaFacade.instance.addAIDSupported(aidConf, grayScaleAllowed, extendedSelectSupport, additionalTerminalCapabilities)
    }

    fun olaContactlessFlushAIDSupported() {
        OlaFacade.instance.flushAIDSupported()
    }

    /**
     * Unlike the contactless calls, the public-key operations use this instance's own OlaPublicKey
     * created at construction.
     */
    fun olaPublicKeyCommit(): OlaError {
        return publicKey.commit()
    }

    fun olaPublicKeyGetNextID(
        firstPublicKey: Boolean,
        id: Holders.SingleObjectHolder<Byte?>,
        index: Holders.SingleObjectHolder<Byte?>,
    ): OlaError {
        return publicKey.getNextID(firstPublicKey, id, index)
    }

    /**
     * publicKeyInfo is a different OlaPublicKey object from the internal store; it is handed to
     * find on the store together with the RID.
     */
    fun olaPublicKeyFind(
        publicKeyInfo: OlaPublicKey,
        rid: ByteArray,
    ): OlaError {
        return publicKey.find(publicKeyInfo, rid)
    }

    fun olaPublicKeyAdd(
        publicKeyData: PublicKeyData,
        extPubKey: ByteArray?,
        isCA: Holders.SingleObjectHolder<Boolean?>,
    ): OlaError {
        return publicKey.add(publicKeyData, extPubKey, isCA)
    }

    fun olaPublicKeyFlush() {
        publicKey.flush()
    }

    /**
     * EMV results and tags come from the OlaData singleton, so values set through olaEmvSetTag are
     * visible to every instance.
     */
    fun olaEmvGetCVMResults(cvmEmv: Holders.SingleObjectHolder<OlaCvmEmv?>): OlaError {
        return OlaData.instance.getCVMResults(cvmEmv)
    }

    fun olaEmvGetTag(TAG: Int, TLV: Holders.SingleObjectHolder<ByteArray?>): OlaError {
        return OlaData.instance.getTag(TAG, TLV)
    }

    fun olaEmvSetTag(Tag: Int, Data: ByteArray): OlaError {
        return OlaData.instance.setTag(Tag, Data)
    }

    /**
     * The handle is read again after asysInit so that system holds the value current after
     * initialisation, not the one captured in the constructor.
     */
    fun olaArkosAsysInit(context: Any, serialNumber: String) {
        val olaDevice = OlaDevice.instance
        olaDevice.asysInit(context, serialNumber)
        system = olaDevice.getSystemHandle()
    }

    fun olaInitializeAtStartUp(initHandler: ByteArray): OlaError {
        return OlaDevice.instance.initializeAtStartUp(initHandler)
    }

    /**
     * The integer result comes straight from the controller, with no translation into OlaError.
     */
    fun technoPolling(mask: Int): Int {
        return device.technoPolling(mask)
    }

    fun setPerformRemoval(performRemoval: Boolean) {
        device.setPerformRemoval(performRemoval)
    }

    fun setListener(listener: DevListener) {
        device.setListener(listener)
    }

    fun destr() {
        device.destroy()
    }

    fun exportKCV(): ByteArray {
        return device.exportKCV()
    }

    fun exportHashedPAN(): ByteArray {
        return device.exportHashedPAN()
    }

    fun exportCardData(): ByteArray {
        return device.exportCardData()
    }

    /**
     * The IsoDep and Tag objects are stored on this instance's controller only.
     */
    fun setNfcIsoDep(iso: IsoDep) {
        device.setNfcIsoDep(iso)
    }

    fun setNfcTag(tag: Tag) {
        device.setNfcTag(tag)
    }

    fun setKeyIn(keyIn: Boolean) {
        device.setKeyIn(keyIn)
    }

    fun setNoPlatformSounds(noPlatformSounds: Boolean) {
        device.setNoPlatformSounds(noPlatformSounds)
    }

    fun setReleaseAdapter(releaseAdapter: Boolean) {
        device.setReleaseAdapter(releaseAdapter)
    }

    fun setDisplayToast(displayToast: Boolean) {
        device.setDisplayToast(displayToast)
    }

    fun setCardCommTimeout(cardCommTimeout: Int) {
        device.setCardCommTimeout(cardCommTimeout)
    }

    fun setFullForward(fullForward: Boolean) {
        device.setFullForward(fullForward)
    }

    fun terminate() {
        device.terminate()
    }

    @JvmOverloads
    fun initialize(useApduDelay: Boolean = true) {
        device.initialize(useApduDelay)
    }

    fun clearActivity() {
        device.clearActivity()
    }

    fun setActivity(activity: Activity) {
        device.setActivity(activity)
    }
}
