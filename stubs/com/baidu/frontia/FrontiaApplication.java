// Stand-in for Baidu Frontia's FrontiaApplication: the Application base class MyApplication extends.
package com.baidu.frontia;

public class FrontiaApplication extends android.app.Application {
}
