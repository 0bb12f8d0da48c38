package com.jh.bbstory.recorder.soundtouch.jni;

import java.util.ArrayList;

/**
 * 实时解码编码处理变速、变调、变速不变调
 */
public class SoundTouchInfo {

    private String inputFile,outputFile; 
    
    private String tempo;          //!< tempo change in %
    private String pitch;           //!< pitch change in semi-tones
    private String rate;           //!< rate change in %
                    // 一分钟大约有多少个拍
    private String bpm;             //!< override bpm detection:  bpm value. If bpm=0, bpm detection is disabled. [bpm=...]
    private String quick;    //use quicker tempo change algorithm (gain speed) [quick]
    private String naa;  //use anti-alias filtering (a bit better sound quality) [naa]
    private String speech;     //set parameters for speech processing [sets quick+naa]
    private String license;      //<str> print license text
    public SoundTouchInfo(){
        
    }
    public SoundTouchInfo(String inputFile,String outputFile){
        this.inputFile=inputFile;
        this.outputFile=outputFile;
    }

    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * 1 是不做任何改变
     * @param tempo []->1 >1 加速 <1 减速
     */
    public void setTempo(float tempo) {
        // Stored as text by concatenation, so 1.2f gives "1.2" and 1f gives "1.0".
        this.tempo = tempo+"";
    }

    public void setPitch(float pitch) {
        this.pitch =pitch+"";
    }

    public void setRate(float rate) {
        this.rate = rate+"";
    }

    public void setBpm(String bpm) {
        this.bpm = bpm;
    }

    /**
     * use quicker tempo change algorithm (gain speed) [quick]
     * @param quick
     */
    public void setQuick(String quick) {
        this.quick = quick;
    }

    /**
     * use anti-alias filtering (a bit better sound quality) [naa]
     * @param naa
     */
    public void setNaa(String naa) {
        this.naa = naa;
    }
    /**
     * set parameters for speech processing [sets quick+naa]
     * @param speech
     */
    public void setSpeech(String speech) {
        this.speech = speech;
    }

    public void setLicense(String license) {
        this.license = license;
    }
    /**
     * Builds a command-line style array. Slot 0 is the program-name place, then come the input and
     * output paths, then one "-name=value" entry for each option that is not null.
     */
    public String[] getSoundTouchParamStr(){
        //这个参数的第一个参数是可执行文件的路径，这里=1的时候就为空即可
        ArrayList<String> args =new ArrayList<String>();
        args.add("");
        // With the no-argument constructor and no file setters, the file slots hold null.
        args.add(inputFile);
        args.add(outputFile);
        /*
          必须是“-变速符号=数字”的格式，不用添加等号就不能正常处理，从上面参数的解释可以知道
          1是常用速度
         */
        if(tempo!=null){
            // Example: setTempo(1.2f) adds "-tempo=1.2". An unset option adds no entry.
            args.add("-tempo="+tempo);
        }
        if(pitch!=null){
            args.add("-pitch="+pitch);
        }
        if(rate!=null){
            args.add("-rate="+rate);
        } 
        if(bpm!=null){
            args.add("-bpm="+bpm);
        }
        if(quick!=null){
            // String options also go out as "-name=value", so setQuick("1") gives "-quick=1".
            args.add("-quick="+quick);
        } 
        if(naa!=null){
            args.add("-naa="+naa);
        } 
        if(speech!=null){
            args.add("-speech="+speech);
        }
        if(license!=null){
            args.add("-license="+license);
        }  
        return args.toArray(new String[]{});
    }
    /**
     * Same layout but with empty file slots, so options start at index 3 in both arrays and no
     * file is named.
     */
    public String[] getRealTimeTouchParamStr(){
        //这个参数的第一个参数是可执行文件的路径，这里=1的时候就为空即可
        ArrayList<String> args =new ArrayList<String>();
        args.add("");
        args.add("");
        args.add("");
        /*
          必须是“-变速符号=数字”的格式，不用添加等号就不能正常处理，从上面参数的解释可以知道
          1是常用速度
         */
        if(tempo!=null){
            args.add("-tempo="+tempo);
        }
        if(pitch!=null){
            args.add("-pitch="+pitch);
        }
        if(rate!=null){
            args.add("-rate="+rate);
        } 
        if(bpm!=null){
            args.add("-bpm="+bpm);
        }
        if(quick!=null){
            args.add("-quick="+quick);
        } 
        if(naa!=null){
            args.add("-naa="+naa);
        } 
        if(speech!=null){
            args.add("-speech="+speech);
        }
        if(license!=null){
            args.add("-license="+license);
        }
        return args.toArray(new String[]{});
    }
}
