/*
 * Gathers the data of an insurance quote request and flattens it for an HTTP form. Callers set the
 * coverage choices as ints, the two premium amounts and the vehicle details. They also set the
 * names and ID numbers of the policyholder, owner and insured, a drivers JSON string and the
 * transfer details, and then call getNvps. getNvps turns these into an ordered list of
 * NameValuePair entries, most of them passed through RSA.encoder. isEqual compares the owner's
 * identity with the other two parties. The fields declared after getNvps hold the quote reply's
 * amounts and the photo id, and getNvps sends none of them.
 */
package com.lanvavio.ccia.bean;

import com.lanvavio.ccia.utils.ApplicationHelper;
import com.lanvavio.ccia.utils.RSA;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SafeSelfBean {
	/**
	 * 算价信息id
	 */
	private String OrderId;
	/**
	 * --------------------------保障方案------------------------------
	 */
	/**
	 * 交强险
	 */
	private int compulsoryInsurance;
	/**
	 * 车损保障
	 */
	private int damageInsurance;
	/**
	 * 第三者责任险
	 */
	private int thirdInsurance;
	/**
	 * 盗抢救援
	 */
	private int stolenRescueInsurance;
	/**
	 * 经济责任
	 */
	private int liabilityInsurance;
	/**
	 * 车身划痕
	 */
	private int bodyInsurance;
	/**
	 * 玻璃破碎
	 */
	private int glassInsurance;
	/**
	 * 自燃险
	 */
	private int naturalLossRisk;
	/**
	 * 不计免赔险
	 */
	private int excludingInsurance;
	/**
	 * -----------------------交强险和商业险金额-------------------------------------
	 */
	/**
	 * 交强险
	 */
	private String moneyJqx;
	/**
	 * 商业险
	 */
	private String moneySyx;
	/**
	 * -----------------------车辆信息------------------------------------
	 */
	/**
	 * 车牌号
	 */
	private String plateNumber;
	/**
	 * 车辆登记日期
	 */
	private String purchaseDate;
	/**
	 * 新车购置价
	 */
	private String vehiclePrice;
	/**
	 * 手机号码
	 */
	private String mobile;
	/**
	 * ---------------------------算价信息-----------------------------------
	 */
	/**
	 * 算价信息id
	 */
	private String safeCompanyId;
	/**
	 * 厂牌型号
	 */
	private String changpaixinhao;
	/**
	 * 发动机号
	 */
	private String fadongjihao;
	/**
	 * VIN码
	 */
	private String vin;
	/**
	 * 初登日期
	 */
	private String initialRegistrationDate;
	/**
	 * 车辆座位数
	 */
	private String seating;
	/**
	 * OrderId starts null. getNvps adds insuranceOrderID only once this has been set to a non-null
	 * value.
	 */
	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	/**
	 * 投保人姓名
	 */
	private String toubaorenxingming;
	/**
	 * 投保人身份证
	 */
	private String toubaorenshenfenzheng;
	/**
	 * 车主姓名
	 */
	private String chezhuxingming;
	/**
	 * 车主身份证
	 */
	private String chezhushenfenzheng;
	/**
	 * 被保人姓名
	 */
	private String beibaoxianrenxingming;
	/**
	 * 被保人身份证
	 */
	private String beibaoxianrenshenfenzheng;

	/**
	 * 驾驶证信息
	 */
	private List<DriverBean> drivers;
	/**
	 * 起保几天时间
	 */
	private String startingtime;
	/**
	 * 开始驾驶年信息
	 */
	private String driverArea;
	/**
	 * 是否过户车
	 */
	private int isTransfer=-1;
	/**
	 * 过户时间
	 */
	private String transferTime;
	/**
	 * 备注
	 */
	private String remark;
	/**
	 * getNvps sends this string, not the drivers list, and sends it without RSA.encoder. Setting
	 * drivers alone therefore puts no driver data into the request.
	 */
	private String driversJson;

	public int getCompulsoryInsurance() {
		return compulsoryInsurance;
	}

	/**
	 * Unlike the other coverage ints, this one is sent by getNvps even when it is 0.
	 */
	public void setCompulsoryInsurance(int compulsoryInsurance) {
		this.compulsoryInsurance = compulsoryInsurance;
	}

	public int getDamageInsurance() {
		return damageInsurance;
	}

	public void setDamageInsurance(int damageInsurance) {
		this.damageInsurance = damageInsurance;
	}

	public int getThirdInsurance() {
		return thirdInsurance;
	}

	public void setThirdInsurance(int thirdInsurance) {
		this.thirdInsurance = thirdInsurance;
	}

	public int getStolenRescueInsurance() {
		return stolenRescueInsurance;
	}

	public void setStolenRescueInsurance(int stolenRescueInsurance) {
		this.stolenRescueInsurance = stolenRescueInsurance;
	}

	public int getLiabilityInsurance() {
		return liabilityInsurance;
	}

	public void setLiabilityInsurance(int liabilityInsurance) {
		this.liabilityInsurance = liabilityInsurance;
	}

	public int getBodyInsurance() {
		return bodyInsurance;
	}

	public void setBodyInsurance(int bodyInsurance) {
		this.bodyInsurance = bodyInsurance;
	}

	public int getGlassInsurance() {
		return glassInsurance;
	}

	public void setGlassInsurance(int glassInsurance) {
		this.glassInsurance = glassInsurance;
	}

	public int getNaturalLossRisk() {
		return naturalLossRisk;
	}

	public void setNaturalLossRisk(int naturalLossRisk) {
		this.naturalLossRisk = naturalLossRisk;
	}

	public int getExcludingInsurance() {
		return excludingInsurance;
	}

	public void setExcludingInsurance(int excludingInsurance) {
		this.excludingInsurance = excludingInsurance;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public String getVehiclePrice() {
		return vehiclePrice;
	}

	public void setVehiclePrice(String vehiclePrice) {
		this.vehiclePrice = vehiclePrice;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMoneySyx() {
		return moneySyx;
	}

	public void setMoneySyx(String moneySyx) {
		this.moneySyx = moneySyx;
	}

	public String getMoneyJqx() {
		return moneyJqx;
	}

	public void setMoneyJqx(String moneyJqx) {
		this.moneyJqx = moneyJqx;
	}

	public String getSafeCompanyId() {
		return safeCompanyId;
	}

	public void setSafeCompanyId(String safeCompanyId) {
		this.safeCompanyId = safeCompanyId;
	}

	public String getChangpaixinhao() {
		return changpaixinhao;
	}

	public void setChangpaixinhao(String changpaixinhao) {
		this.changpaixinhao = changpaixinhao;
	}

	public String getFadongjihao() {
		return fadongjihao;
	}

	public void setFadongjihao(String fadongjihao) {
		this.fadongjihao = fadongjihao;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getInitialRegistrationDate() {
		return initialRegistrationDate;
	}

	public void setInitialRegistrationDate(String initialRegistrationDate) {
		this.initialRegistrationDate = initialRegistrationDate;
	}

	public String getSeating() {
		return seating;
	}

	public void setSeating(String seating) {
		this.seating = seating;
	}

	public String getChezhuxingming() {
		return chezhuxingming;
	}

	public void setChezhuxingming(String chezhuxingming) {
		this.chezhuxingming = chezhuxingming;
	}

	public String getChezhushenfenzheng() {
		return chezhushenfenzheng;
	}

	public void setChezhushenfenzheng(String chezhushenfenzheng) {
		this.chezhushenfenzheng = chezhushenfenzheng;
	}

	public String getToubaorenxingming() {
		return toubaorenxingming;
	}

	public void setToubaorenxingming(String toubaorenxingming) {
		this.toubaorenxingming = toubaorenxingming;
	}

	public String getToubaorenshenfenzheng() {
		return toubaorenshenfenzheng;
	}

	public void setToubaorenshenfenzheng(String toubaorenshenfenzheng) {
		this.toubaorenshenfenzheng = toubaorenshenfenzheng;
	}

	public List<DriverBean> getDrivers() {
		return drivers;
	}

	/**
	 * Stored by reference and read by nothing else in this class. It reaches the request only if
	 * the caller also writes it into driversJson.
	 */
	public void setDrivers(List<DriverBean> drivers) {
		this.drivers = drivers;
	}

	public String getDriversJson() {
		return driversJson;
	}

	public void setDriversJson(String driversJson) {
		this.driversJson = driversJson;
	}

	public String getStartingtime() {
		return startingtime;
	}

	public void setStartingtime(String startingtime) {
		this.startingtime = startingtime;
	}

	public String getDriverArea() {
		return driverArea;
	}

	public void setDriverArea(String driverArea) {
		this.driverArea = driverArea;
	}

	public int getIsTransfer() {
		return isTransfer;
	}

	/**
	 * Any int is accepted, but only exactly 1 makes getNvps add transferDate. The default -1, left
	 * when neither setter has run, is still sent as the text "-1".
	 */
	public void setIsTransfer(int isTransfer) {
		this.isTransfer = isTransfer;
	}
	/**
	 * The boolean overload maps true to 1 and false to 0. After it runs, the field can only return
	 * to -1 through the int setter.
	 */
	public void setIsTransfer(boolean isTransfer) {
		if(isTransfer){
			this.isTransfer = 1;
		}else{
			this.isTransfer = 0;
		}
	}

	public String getTransferTime() {
		return transferTime;
	}

	/**
	 * getNvps reads this only when isTransfer is 1; otherwise a value set here is never sent.
	 */
	public void setTransferTime(String transferTime) {
		this.transferTime = transferTime;
	}
	/**
	 * Reports whether the owner may be treated as the same person as the insured and the
	 * policyholder.
	 */
	public boolean isEqual(){
		boolean flag=false;
		// If the owner's ID number or name is empty by ApplicationHelper.isEmpty, the result is
		// true without any comparison. Otherwise it is true only when the owner's name equals both
		// other names and the owner's ID equals both other IDs. equals is exact and
		// case-sensitive, so IDs differing only in letter case do not match, even though getNvps
		// upper-cases all three. A null insured or policyholder value makes equals return false.
		// Example: owner "A"/"1", insured "A"/"1", policyholder "B"/"1" gives false.
		if(ApplicationHelper.isEmpty(chezhushenfenzheng) ||ApplicationHelper.isEmpty(chezhuxingming)){
			flag=true;
		}else if(chezhuxingming.equals(beibaoxianrenxingming)&&chezhuxingming.equals(toubaorenxingming)&&chezhushenfenzheng.equals(beibaoxianrenshenfenzheng)&&chezhushenfenzheng.equals(toubaorenshenfenzheng)){
			flag=true;
		}
		return flag;
	}


	/**
	 * Builds the pairs in a fixed order, agentID first and remark last. Every field must be set
	 * before calling. fadongjihao, vin and the three ID numbers are upper-cased here, so a null in
	 * any of them throws NullPointerException and no list is returned.
	 */
	public List<NameValuePair> getNvps() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		// The agent id comes from ApplicationHelper at call time, not from a field of this object.
		nvps.add(new BasicNameValuePair("agentID", RSA
				.encoder(ApplicationHelper.getAgentId())));
		// Sent even when 0. An int becomes text by concatenation with an empty string, so 2 is
		// sent as RSA.encoder("2").
		nvps.add(new BasicNameValuePair("compulsoryInsurance", RSA
				.encoder(compulsoryInsurance + "")));
		// From here on, each coverage pair is added only when its value is non-zero. With
		// damageInsurance 0 and thirdInsurance 3, the list gets ("thirdInsurance",
		// RSA.encoder("3")) and no damageInsurance pair. Negative values are sent too.
		if (damageInsurance != 0) {
			nvps.add(new BasicNameValuePair("damageInsurance", RSA
					.encoder(damageInsurance + "")));
		}
		if (thirdInsurance != 0) {
			nvps.add(new BasicNameValuePair("thirdInsurance", RSA
					.encoder(thirdInsurance + "")));
		}
		if (stolenRescueInsurance != 0) {
			nvps.add(new BasicNameValuePair("stolenRescueInsurance", RSA
					.encoder(stolenRescueInsurance + "")));
		}
		if (liabilityInsurance != 0) {
			nvps.add(new BasicNameValuePair("liabilityInsurance", RSA
					.encoder(liabilityInsurance + "")));
		}
		if (bodyInsurance != 0) {
			nvps.add(new BasicNameValuePair("bodyInsurance", RSA
					.encoder(bodyInsurance + "")));
		}
		if (glassInsurance != 0) {
			nvps.add(new BasicNameValuePair("glassInsurance", RSA
					.encoder(glassInsurance + "")));
		}
		if (naturalLossRisk != 0) {
			nvps.add(new BasicNameValuePair("naturalLossRisk", RSA
					.encoder(naturalLossRisk + "")));
		}
		if (excludingInsurance != 0) {
			nvps.add(new BasicNameValuePair("excludingInsurance", RSA
					.encoder(excludingInsurance + "")));
		}
		// The premium amounts and vehicle fields go to RSA.encoder exactly as stored, with no
		// empty check here. safeCompanyId is sent under the key configID.
		nvps.add(new BasicNameValuePair("jqxMoney", RSA
				.encoder(moneyJqx)));
		nvps.add(new BasicNameValuePair("syxMoney", RSA
				.encoder(moneySyx)));
		nvps.add(new BasicNameValuePair("plateNumber", RSA
				.encoder(plateNumber)));
		nvps.add(new BasicNameValuePair("purchaseDate", RSA
				.encoder(purchaseDate)));
		nvps.add(new BasicNameValuePair("vehiclePrice", RSA
				.encoder(vehiclePrice)));
		nvps.add(new BasicNameValuePair("mobile", RSA
				.encoder(mobile)));
		nvps.add(new BasicNameValuePair("configID", RSA
				.encoder(safeCompanyId)));
		nvps.add(new BasicNameValuePair("brandModel", RSA
				.encoder(changpaixinhao)));
		// The engine number and VIN are upper-cased before encoding, so the encoded text is the
		// upper-case form of whatever was entered.
		nvps.add(new BasicNameValuePair("engineNumber", RSA
				.encoder(fadongjihao.toUpperCase())));
		nvps.add(new BasicNameValuePair("VIN", RSA
				.encoder(vin.toUpperCase())));
		nvps.add(new BasicNameValuePair("initialRegistrationDate", RSA
				.encoder(initialRegistrationDate)));
		nvps.add(new BasicNameValuePair("seating", RSA.encoder(seating)));
		// Policyholder, owner and insured names go out as name, carName and insuredName. Their ID
		// numbers are upper-cased in the same way as the VIN.
		nvps.add(new BasicNameValuePair("name", RSA.encoder(toubaorenxingming)));
		nvps.add(new BasicNameValuePair("IDNumber", RSA.encoder(toubaorenshenfenzheng.toUpperCase())));
		nvps.add(new BasicNameValuePair("carName", RSA.encoder(chezhuxingming)));
		nvps.add(new BasicNameValuePair("carIDNumber", RSA.encoder(chezhushenfenzheng.toUpperCase())));
		nvps.add(new BasicNameValuePair("insuredName", RSA.encoder(beibaoxianrenxingming)));
		nvps.add(new BasicNameValuePair("insuredIDNumber", RSA.encoder(beibaoxianrenshenfenzheng.toUpperCase())));
		// driverInfos is the only pair in this stretch added without RSA.encoder.
		nvps.add(new BasicNameValuePair("driverInfos", driversJson));
		nvps.add(new BasicNameValuePair("startingtime", RSA
				.encoder(startingtime)));
		nvps.add(new BasicNameValuePair("driverArea", RSA
				.encoder(driverArea)));
		// isTransfer is always sent. transferDate follows only when it is exactly 1, for example
		// after setIsTransfer(true).
		nvps.add(new BasicNameValuePair("isTransfer", RSA
				.encoder(isTransfer+"")));
		if(isTransfer==1){
			nvps.add(new BasicNameValuePair("transferDate", RSA
					.encoder(transferTime)));
		}
		// An empty but non-null OrderId still counts as set and is sent.
		if (OrderId != null) {
			nvps.add(new BasicNameValuePair("insuranceOrderID", RSA
					.encoder(OrderId)));
		}
		// remark closes the list and, like driverInfos, is added without RSA.encoder.
		nvps.add(new BasicNameValuePair("remark",remark));
		return nvps;
	}
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getBeibaoxianrenxingming() {
		return beibaoxianrenxingming;
	}

	public void setBeibaoxianrenxingming(String beibaoxianrenxingming) {
		this.beibaoxianrenxingming = beibaoxianrenxingming;
	}

	public String getBeibaoxianrenshenfenzheng() {
		return beibaoxianrenshenfenzheng;
	}

	public void setBeibaoxianrenshenfenzheng(String beibaoxianrenshenfenzheng) {
		this.beibaoxianrenshenfenzheng = beibaoxianrenshenfenzheng;
	}


	/**
	 * 车船税, total of the quote, and the priced items, as the quote reply gives them
	 */
	private String moneyCcs;
	/**
	 * getNvps and isEqual never read this value; it only holds the quote result.
	 */
	private String moneyTotal;
	/**
	 * This list is separate from the one on OrderBean. The setter keeps the caller's reference, so
	 * later edits to that list show through getSafeDetailsList.
	 */
	private List<SafeDetailsBean> safeDetailsList;
	/**
	 * id of the uploaded photos, sent again with each further photo
	 */
	private String imageId;

	public String getMoneyCcs() {
		return moneyCcs;
	}

	public void setMoneyCcs(String moneyCcs) {
		this.moneyCcs = moneyCcs;
	}

	public String getMoneyTotal() {
		return moneyTotal;
	}

	public void setMoneyTotal(String moneyTotal) {
		this.moneyTotal = moneyTotal;
	}

	public List<SafeDetailsBean> getSafeDetailsList() {
		return safeDetailsList;
	}

	public void setSafeDetailsList(List<SafeDetailsBean> safeDetailsList) {
		this.safeDetailsList = safeDetailsList;
	}

	public String getImageId() {
		return imageId;
	}

	/**
	 * getNvps does not include imageId, so the value leaves this object only through getImageId.
	 */
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
}
